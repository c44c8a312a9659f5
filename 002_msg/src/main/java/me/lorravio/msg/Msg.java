/*
 * Delivers private chat messages between players and the server console, with quick replies and a
 * copy for staff who hold the snoop permission. onEnable loads the five message templates from
 * config.yml. onCommand parses whisper/msg/tell and r/reply, remembers in replyMap who last wrote
 * to each recipient, and hands off to one of five senders. Each sender fills in $FROM, $TO and
 * $MSG, turns '&' colour codes into colours, and sends the result to the recipient, the sender and
 * every holder of kiss.msg.snoop.
 */
package me.lorravio.msg;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Msg extends JavaPlugin {
	
	Plugin plugin = this;
	
	/**
	 * Read once when the object is built; initConfig sets it again after making sure config.yml
	 * exists on disk.
	 */
	Configuration config = plugin.getConfig();
	
	/**
	 * Maps a recipient's name to the name of whoever last wrote to them, with "Server" standing
	 * for the console. It lives only in memory.
	 */
	Map<String, String> replyMap = new HashMap<String, String>();
	
	/**
	 * Built-in templates, used until onEnable swaps in the values read from the config.
	 */
	String MsgTarget = "$FROM whispers to you: $MSG";
	String MsgSender = "You whisper to $TO: $MSG";
	String ReplyTarget = "$FROM replies: $MSG";
	String ReplySender  = "You reply to $TO: $MSG";
	String MsgSnoop  = "$FROM tells $TO: $MSG";
	/**
	 * Creates the data folder and writes the bundled default config.yml when no file is there yet.
	 * It then takes the config again so later reads see the file's values.
	 */
	void initConfig() {
		if (!getDataFolder().exists()) {
			getDataFolder().mkdirs();
		}
		
		File file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) {
			plugin.saveDefaultConfig();
			config = plugin.getConfig();
		}
		else {
			config = plugin.getConfig();
		}

	}
    public void onEnable(){
    	initConfig();
    	// initConfig must run first, so that these keys come from a file that exists.
    	MsgTarget = config.getString("MsgTarget");
    	MsgSender = config.getString("MsgSender");
    	ReplyTarget = config.getString("ReplyTarget");
    	ReplySender = config.getString("ReplySender");
    	MsgSnoop = config.getString("MsgSnoop");
    }
	@Override
	public boolean onCommand(CommandSender sender,Command command, String label, String[] args)
	{
		boolean fromServer = false;
		// Any sender that is not a Player, such as the console, is treated as "Server".
		if (!(sender instanceof Player))
		{
			fromServer = true;
		}
		Player player = fromServer ? null : (Player)sender;
		
		switch(command.getName().toLowerCase())
		{
			case "whisper":
			case "msg":
			case "tell":
				// The first argument names the target and at least one word of message must
				// follow; returning false makes Bukkit print the command's usage.
				if(args.length >= 2)
				{
					Player target = getServer().getPlayer(args[0]);
					if (target == null){
	            		sender.sendMessage("[Player not found] Unable to deliver your message.");
	                    return true;
					}
					
					// drop the target name and the following space
					String stringMsg = String.join(" ", args);
					// Removes the target name and its space. For example, args
					// ["Alex","hi","there"] join to "Alex hi there", and substring(5) leaves "hi
					// there".
					stringMsg = stringMsg.substring(args[0].length() + 1, stringMsg.length());
					if (fromServer){
						msgFromConsole(target, stringMsg);
					}
					else {
						sendMsg(player, target, stringMsg);
					}
					// Lets the recipient answer with /r, reaching this sender or the console.
					replyMap.put(target.getName(), fromServer ? "Server" : player.getName());
					return true;
				}
				else
				{
					return false;
				}
			case "r":
			case "reply":
				if (args.length >= 1)
				{
					// The replier looks up their own entry to find who last wrote to them.
					String playerName = fromServer ? "Server" : player.getName();
		            if (replyMap.containsKey(playerName))
		            {
	            		String targetName = replyMap.get(playerName);
		            	if(targetName == null)
		            	{
		            		sender.sendMessage("[Player not found] Unable to deliver your reply.");
		                    return true;
		            	}

		            	// A reply has no target argument, so every argument is part of the
		            	// message.
		            	String stringMsg = String.join(" ", args);
	            		// The console is not a Player and cannot be found by getPlayer, so it is
	            		// handled before that lookup.
	            		if(targetName.equals("Server"))
	            		{
	            			replyToConsole(player, stringMsg);
							// Records the replier against the console's entry as well, so the
							// console's next /r goes back to this player.
							replyMap.put(targetName, playerName);
	            			return true;		
	            		}
	            		
	            		Player target = getServer().getPlayer(targetName);
	                	if(target == null)
	                	{
	                		sender.sendMessage("[Player not found] Unable to deliver your reply.");
	                        return true;
	                	}
	                	
	                	if (fromServer){
	                		replyFromConsole(target, stringMsg);
	                	}
	                	else {
		                	sendReply(player, target, stringMsg);
	                	}
						// Records the replier for the player being answered, so the exchange can
						// keep going with /r in both directions.
						replyMap.put(targetName, playerName);
						return true;
		            }
		            else
		            {
		            	sender.sendMessage("[Player not found] Unable to deliver your reply.");
	                    return true;
		            }
				}
				else
				{
					return false;
				}
		}
		// Reached only for command names not handled above.
		return false;
	}
	public void sendMsg(Player from, Player to, String message)
	{
		// The message is inserted before colour translation, so '&' codes typed by the player are
		// also turned into colours.
		String toMsg = MsgTarget.replace("$FROM", from.getDisplayName()).replace("$MSG", message);
		String fromMsg = MsgSender.replace("$TO", to.getDisplayName()).replace("$MSG", message);
		String snoopMsg = MsgSnoop.replace("$FROM", from.getDisplayName()).replace("$TO", to.getDisplayName()).replace("$MSG", message);
		to.sendMessage(ChatColor.translateAlternateColorCodes('&',toMsg));
	    from.sendMessage(ChatColor.translateAlternateColorCodes('&',fromMsg));
	    getServer().broadcast(ChatColor.translateAlternateColorCodes('&', snoopMsg), "kiss.msg.snoop");
	}
	public void sendReply(Player from, Player to, String message)
	{
		String toMsg = ReplyTarget.replace("$FROM", from.getDisplayName()).replace("$MSG", message);
		String fromMsg = ReplySender.replace("$TO", to.getDisplayName()).replace("$MSG", message);
		String snoopMsg = MsgSnoop.replace("$FROM", from.getDisplayName()).replace("$TO", to.getDisplayName()).replace("$MSG", message);
		to.sendMessage(ChatColor.translateAlternateColorCodes('&',toMsg));
	    from.sendMessage(ChatColor.translateAlternateColorCodes('&',fromMsg));
	    getServer().broadcast(ChatColor.translateAlternateColorCodes('&', snoopMsg), "kiss.msg.snoop");
	}
	/**
	 * Same as sendMsg, but the sender is shown as "Server" and the sender's copy goes to the
	 * console.
	 */
	public void msgFromConsole(Player to, String message)
	{
		String toMsg = MsgTarget.replace("$FROM", "Server").replace("$MSG", message);
		String fromMsg = MsgSender.replace("$TO", to.getDisplayName()).replace("$MSG", message);
		String snoopMsg = MsgSnoop.replace("$FROM", "Server").replace("$TO", to.getDisplayName()).replace("$MSG", message);
		to.sendMessage(ChatColor.translateAlternateColorCodes('&',toMsg));
	    Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',fromMsg));
	    getServer().broadcast(ChatColor.translateAlternateColorCodes('&', snoopMsg), "kiss.msg.snoop");
	}
	public void replyToConsole(Player from, String message)
	{
		String toMsg = ReplyTarget.replace("$FROM", from.getDisplayName()).replace("$MSG", message);
		String fromMsg = ReplySender.replace("$TO", "Server").replace("$MSG", message);
		String snoopMsg = MsgSnoop.replace("$FROM", from.getDisplayName()).replace("$TO", "Server").replace("$MSG", message);
	    // Here the console is the recipient, so the recipient's text goes to the console sender.
	    Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',toMsg));
		from.sendMessage(ChatColor.translateAlternateColorCodes('&',fromMsg));
	    getServer().broadcast(ChatColor.translateAlternateColorCodes('&', snoopMsg), "kiss.msg.snoop");
	}
	public void replyFromConsole(Player to, String message)
	{
		String toMsg = ReplyTarget.replace("$FROM", "Server").replace("$MSG", message);
		String fromMsg = ReplySender.replace("$TO", to.getDisplayName()).replace("$MSG", message);
		String snoopMsg = MsgSnoop.replace("$FROM", "Server").replace("$TO", to.getDisplayName()).replace("$MSG", message);
	    // The console sent this reply, so the sender's copy goes to the console.
	    Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',fromMsg));
		to.sendMessage(ChatColor.translateAlternateColorCodes('&',toMsg));
	    getServer().broadcast(ChatColor.translateAlternateColorCodes('&', snoopMsg), "kiss.msg.snoop");
	}
}
