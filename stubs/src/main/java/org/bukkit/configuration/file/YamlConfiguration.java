// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration implements Configuration {
    private final Map<String, Object> values;
    private Configuration defaults;

    private YamlConfiguration(Map<String, Object> values) {
        this.values = (values == null) ? Map.of() : values;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(new Yaml().load(reader));
    }

    /** A missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration(null);
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getString(String path) {
        // Only top-level keys are looked up here, whereas Bukkit's YamlConfiguration treats dots
        // in a path as nested sections.
        Object value = values.get(path);
        if (value != null) {
            return value.toString();
        }
        return (defaults == null) ? null : defaults.getString(path);
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }
}
