// Stand-in for Paper's API (not Paper): a configuration read from and written to YAML with
// SnakeYAML. Every key is read as text, so "0:" and "'0':" are the same key.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    /** The file's configuration; an empty one when the file is missing or can't be read as YAML. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException | RuntimeException unreadable) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration yaml = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> root) fill(yaml, root);
        return yaml;
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            Object read = value;
            if (value instanceof Map<?, ?> child) {
                ConfigurationSection sub = new ConfigurationSection();
                fill(sub, child);
                read = sub;
            }
            section.set(String.valueOf(key), read);
        });
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(tree(this)), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> tree(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection child ? tree(child) : value);
        }
        return map;
    }
}
