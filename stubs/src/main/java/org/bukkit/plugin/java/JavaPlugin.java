// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Set up while it is constructed, so that a subclass's field initializers may use it. */
public abstract class JavaPlugin implements Plugin {
    private final Server server = Bukkit.getServer();
    private final File dataFolder = new File(server.getWorldContainer(),
            "plugins/" + YamlConfiguration.loadConfiguration(getTextResource("plugin.yml")).getString("name"));
    private Configuration config;

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Configuration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Loads the data folder's config.yml into a new object, with the bundled config.yml as its defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        config.setDefaults(YamlConfiguration.loadConfiguration(getTextResource("config.yml")));
    }

    /** Writes the bundled config.yml into the data folder only when none is there. */
    @Override
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Reader getTextResource(String filename) {
        InputStream in = getClass().getClassLoader().getResourceAsStream(filename);
        return (in == null) ? null : new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
