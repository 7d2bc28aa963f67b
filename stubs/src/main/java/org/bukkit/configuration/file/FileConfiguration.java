/* Stand-in for the game server's API (Bukkit/Spigot): only the members this plug-in calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's settings, read from a YAML file; a path names nested keys joined with dots. */
public class FileConfiguration {
    private final Object root;
    private FileConfiguration defaults;

    private FileConfiguration(Object root) {
        this.root = root;
    }

    public static FileConfiguration load(File file) throws IOException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    public static FileConfiguration load(Reader reader) {
        return new FileConfiguration(new Yaml().load(reader));
    }

    /** A path that this file leaves out is read from defaults. */
    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
}
