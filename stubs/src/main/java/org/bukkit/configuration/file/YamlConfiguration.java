package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Paper's YamlConfiguration, handing the YAML on to SnakeYAML. Comments are kept by
 * path and written as "#" lines above their key, so they survive a load and a save.
 */
public class YamlConfiguration extends ConfigurationSection {
    private static final Yaml yaml;
    static {
        DumperOptions options = new DumperOptions();
        options.setWidth(Integer.MAX_VALUE);
        yaml = new Yaml(options);
    }

    private final Map<String, List<String>> comments = new HashMap<>();

    public void setComments(String path, List<String> lines) {
        comments.put(path, lines);
    }

    /** Reads the file; a missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        if (!file.exists()) {
            return cfg;
        }
        String text;
        try {
            text = Files.readString(file.toPath());
        } catch (IOException e) {
            // An unreadable file throws here, unlike Paper, which logs it and returns an empty
            // configuration; malformed YAML also throws from SnakeYAML instead of being logged.
            throw new UncheckedIOException(e);
        }
        if (yaml.load(text) instanceof Map<?, ?> values) {
            values.forEach((key, value) -> cfg.set(String.valueOf(key), value));
        }
        // Each key line takes the "#" lines above it; the indents give its path.
        List<String> pending = new ArrayList<>();
        List<Integer> indents = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (String line : text.split("\n")) {
            String trimmed = line.strip();
            int colon = trimmed.indexOf(':');
            if (trimmed.startsWith("#")) {
                String comment = trimmed.substring(1);
                pending.add(comment.startsWith(" ") ? comment.substring(1) : comment);
            } else if (colon > 0) {
                int indent = line.indexOf(trimmed);
                while (!indents.isEmpty() && indents.get(indents.size() - 1) >= indent) {
                    indents.remove(indents.size() - 1);
                    keys.remove(keys.size() - 1);
                }
                indents.add(indent);
                keys.add(trimmed.substring(0, colon));
                if (!pending.isEmpty()) {
                    cfg.comments.put(String.join(".", keys), pending);
                    pending = new ArrayList<>();
                }
            }
        }
        return cfg;
    }

    public void save(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        write(text, this, "", "");
        // Missing parent folders are not made, unlike Paper, which creates them before writing.
        Files.writeString(file.toPath(), text);
    }

    private void write(StringBuilder text, ConfigurationSection section, String path, String indent) {
        for (String key : section.getKeys(false)) {
            for (String comment : comments.getOrDefault(path + key, List.of())) {
                text.append(indent).append(comment.isEmpty() ? "#" : "# " + comment).append('\n');
            }
            text.append(indent).append(key).append(':');
            Object value = section.get(key);
            if (value instanceof ConfigurationSection child) {
                write(text.append('\n'), child, path + key + ".", indent + "  ");
            } else {
                text.append(' ').append(yaml.dump(value).strip()).append('\n');
            }
        }
    }
}
