// Stand-in for the Minecraft server that hosts a Bukkit plug-in, which is not rebuilt here. It does the host's part
// and no more: it loads the plug-in that plugin.yml on the classpath names, enables it, and hands it typed commands.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads lines: "join NAME [PERMISSION ...]" and "quit NAME" bring a player online or take them off;
 * "NAME: COMMAND LINE" is typed by that online player; any other line is typed at the console.
 * Messages are printed as "[NAME] text", or "[console] text".
 */
public class StandInServer implements Server {
    private final File folder;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console;
    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;
    private final PrintStream out;

    @SuppressWarnings("unchecked")
    public StandInServer(File folder, PrintStream out) throws IOException, ReflectiveOperationException {
        this.folder = folder;
        this.out = out;
        this.console = message -> out.println("[console] " + message);
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        Bukkit.setServer(this);
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, "UTF-8"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.type(line);
        }
    }

    public void type(String line) {
        if (line.isBlank()) {
            return;
        }
        String[] words = line.trim().split(" +");
        Player player = words[0].endsWith(":") ? getPlayer(words[0].substring(0, words[0].length() - 1)) : null;
        if (words[0].equals("join") && words.length > 1) {
            List<String> permissions = List.of(words).subList(2, words.length);
            players.put(words[1].toLowerCase(), new OnlinePlayer(words[1], permissions));
        } else if (words[0].equals("quit") && words.length > 1) {
            players.remove(words[1].toLowerCase());
        } else if (player != null && words.length > 1) {
            dispatch(player, Arrays.copyOfRange(words, 1, words.length));
        } else {
            dispatch(console, words);
        }
    }

    /** Matches the label to a plugin.yml command by name or alias; a false answer shows its usage. */
    private void dispatch(CommandSender sender, String[] words) {
        // A player's command is accepted here with or without a leading slash, whereas a real
        // server treats a player's line without one as chat.
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Map.Entry<String, Map<String, Object>> entry : commands.entrySet()) {
            List<?> aliases = (List<?>) entry.getValue().getOrDefault("aliases", List.of());
            if (entry.getKey().equalsIgnoreCase(label) || aliases.stream().anyMatch(a -> label.equalsIgnoreCase(a.toString()))) {
                if (!plugin.onCommand(sender, new Command(entry.getKey()), label, args)) {
                    sender.sendMessage(String.valueOf(entry.getValue().get("usage")).replace("<command>", label));
                }
                return;
            }
        }
        // A real server answers an unknown command with a different message that points to /help.
        sender.sendMessage("Unknown command: " + label);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found here, whereas Bukkit's getPlayer also
        // accepts the start of a name.
        return players.get(name.toLowerCase());
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public void broadcast(String message, String permission) {
        for (Player player : players.values()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
            }
        }
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    private class OnlinePlayer implements Player {
        private final String name;
        private final List<String> permissions;

        OnlinePlayer(String name, List<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public boolean hasPermission(String name) {
            return permissions.contains(name);
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }
    }
}
