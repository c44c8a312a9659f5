/*
 * Private messaging between players and the console: the tell, msg and whisper commands deliver
 * text to a named online player, and replyMap records who last wrote to each recipient so that r
 * or reply can route an answer back. The console takes part under the configured Server name, both
 * as a replyMap key and as a value. Each line shown is built from a config template whose
 * placeholders are filled before colour codes are translated. A copy also goes to online players
 * with the snoop permission who are not in the conversation.
 */
package me.lorravio.msg;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Msg extends JavaPlugin {

    Plugin plugin;
    /**
     * Maps a recipient's name to whoever last messaged or replied to them; entries are overwritten
     * but never removed here, so they outlast logouts.
     */
    Map<String, String> replyMap;


    public Msg() {
        this.plugin = this;
        this.replyMap = new HashMap<String, String>();
    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadConfig();
        // The jar's config.yml becomes the defaults, so a key missing from the server's copy still
        // yields the bundled text.
        getConfig().setDefaults(YamlConfiguration.loadConfiguration(this.getTextResource("config.yml")));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player;
        final boolean fromServer;
        // Any non-player sender, such as the console, lands here; player stays null, so later code
        // must not use it when fromServer is true.
        if (!(sender instanceof Player)) {
            fromServer = true;
            player = null;
        } else {
            fromServer = false;
            player = (Player) sender;
        }
        switch (command.getName().toLowerCase()) {
            case "tell":
            case "msg":
            case "whisper": {
                // Returning false makes Bukkit print the command's usage text; a target and at
                // least one word of message are required.
                if (args.length < 2) {
                    return false;
                }
                Player target = getServer().getPlayer(args[0]);
                if (target == null) {
                    return errorMsg(sender, "NoPlayerMsg");
                }
                // Joining and then cutting keeps the spacing between words: args
                // ["Alex","hi","there"] join to "Alex hi there", and cutting 4+1 characters leaves
                // "hi there".
                String stringMsg = String.join(" ", args);
                // strip the target name and the space after it
                stringMsg = stringMsg.substring(args[0].length() + 1, stringMsg.length());
                if (fromServer) {
                    msgFromConsole(target, stringMsg);
                } else {
                    sendMsg(player, target, stringMsg);
                }
                // Keyed by the target's account name rather than display name, so the target's
                // next reply finds this sender.
                replyMap.put(target.getName(), fromServer ? getConfig().getString("Server") : player.getName());
                return true;
            }
            case "r":
            case "reply": {
                if (args.length < 1) {
                    return false;
                }
                String playerName;
                playerName = (fromServer ? getConfig().getString("Server") : player.getName());
                if (replyMap.containsKey(playerName)) {
                    String targetName = replyMap.get(playerName);
                    if (targetName == null) {
                        return errorMsg(sender, "NoPlayerReply");
                    }
                    // Unlike msg, every argument is message text, since the partner comes from
                    // replyMap.
                    String stringMsg = String.join(" ", args);
                    // A stored Server name sends the reply to the console instead of looking up a
                    // player.
                    if (targetName.equals(getConfig().getString("Server"))) {
                        replyToConsole(player, stringMsg);
                        // Recording the reverse pair lets the other side answer back with reply in
                        // turn.
                        replyMap.put(targetName, playerName);
                        return true;
                    } else {
                        // The partner may have logged off since, so this lookup can fail.
                        Player target = getServer().getPlayer(targetName);
                        if (target == null) {
                            return errorMsg(sender, "NoPlayerReply");
                        }
                        if (fromServer) {
                            replyFromConsole(target, stringMsg);
                        } else {
                            sendReply(player, target, stringMsg);
                        }
                        replyMap.put(targetName, playerName);
                        return true;
                    }
                } else {
                    return errorMsg(sender, "NoPlayerReply");
                }
            }
            default:
                return false;
        }
    }

    boolean errorMsg (CommandSender sender, String error) {
        sender.sendMessage(colorize(getConfig().getString(error)));
        // Returns true so Bukkit does not also print the usage text.
        return true;
    }

    String colorize(String msg) {
        // Runs after placeholders are filled, so '&' codes typed inside the message itself are
        // translated too.
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    void tellPlayer(Player player, String msg) {
        player.sendMessage(colorize(msg));
    }

    void tellConsole(String msg) {
        Bukkit.getConsoleSender().sendMessage(colorize(msg));
    }

    void tellSnooper(Player from, Player to, String msg) {
        // A null side stands for the console and shows as the Server name; $MSG is replaced last,
        // so placeholder words inside the message text stay literal.
        final String snoopMsg = getConfig().getString("MsgSnoop")
                .replace("$FROM", (from == null) ? getConfig().getString("Server") : from.getDisplayName())
                .replace("$TO", (to == null) ? getConfig().getString("Server") : to.getDisplayName())
                .replace("$MSG", msg);
        for (Player player : getServer().getOnlinePlayers()) {
            // Both parties are skipped even if they hold the permission, so neither gets their own
            // conversation twice; the check compares references.
            if (player.hasPermission("kiss.msg.snoop") && player != from && player != to) {
                tellPlayer(player,snoopMsg);
            }
        }
    }

    public void sendMsg (Player from, Player to, String message) {
        // The recipient gets MsgTarget naming the sender and the sender gets MsgSender naming the
        // recipient, both carrying the same text.
        tellPlayer(to, (getConfig().getString("MsgTarget")
                .replace("$FROM", from.getDisplayName())
                .replace("$MSG", message)));
        tellPlayer(from, (getConfig().getString("MsgSender")
                .replace("$TO", to.getDisplayName())
                .replace("$MSG", message)));
        tellSnooper(from, to, message);
    }

    /**
     * Same three deliveries as sendMsg, using the Reply templates.
     */
    public void sendReply (Player from, Player to, String message) {
        tellPlayer(to, (getConfig().getString("ReplyTarget")
                .replace("$FROM", from.getDisplayName())
                .replace("$MSG", message)));
        tellPlayer(from, (getConfig().getString("ReplySender")
                .replace("$TO", to.getDisplayName())
                .replace("$MSG", message)));
        tellSnooper(from, to, message);
    }

    public void msgFromConsole (Player to, String message) {
        tellPlayer(to, getConfig().getString("MsgTarget")
                .replace("$FROM", getConfig().getString("Server"))
                .replace("$MSG", message));
        // The console gets the sender-side confirmation that a player would otherwise see.
        tellConsole(getConfig().getString("MsgSender")
                .replace("$TO", to.getDisplayName())
                .replace("$MSG", message));
        tellSnooper(null, to, message);
    }

    public void replyToConsole (Player from, String message) {
        // Here the console is the recipient, so it gets ReplyTarget while the player gets the
        // ReplySender confirmation.
        tellConsole(getConfig().getString("ReplyTarget")
                .replace("$FROM", from.getDisplayName())
                .replace("$MSG", message));
        tellPlayer(from, getConfig().getString("ReplySender")
                .replace("$TO", getConfig().getString("Server"))
                .replace("$MSG", message));
        tellSnooper(from, null, message);
    }

    public void replyFromConsole (Player to, String message) {
        // The Server name fills $FROM because no player object exists for the console.
        tellPlayer(to, getConfig().getString("ReplyTarget")
                .replace("$FROM", getConfig().getString("Server"))
                .replace("$MSG", message));
        tellConsole(getConfig().getString("ReplySender")
                .replace("$TO", to.getDisplayName())
                .replace("$MSG", message));
        tellSnooper(null, to, message);
    }

}
