package calnevo.config;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;

import calnevo.Core;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A YAML config file in the plugin's data folder, named "&lt;name&gt;.yml".
 */
public abstract class CruxConfig extends CruxFolder {
    /**
     * Loaded from the file on construction, empty when the file is missing.
     */
    protected final YamlConfiguration cfg;

    public CruxConfig(@NotNull String name) {
        super(name + ".yml");
        cfg = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Sets the value at the dotted path. Comments, when given, are written above its key.
     */
    public void set(@NotNull String path, @Nullable Object value, @Nullable String... comments) {
        cfg.set(path, value);

        if (comments != null && comments.length > 0) {
            setComments(path, comments);
        }
    }

    public void setComments(@NotNull String path, @Nullable String... comments) {
        cfg.setComments(path, comments == null ? null : Arrays.asList(comments));
    }

    /**
     * Writes the defaults when the file does not exist. An existing file is left as it is.
     */
    public void createDefault() {
        if (file.exists()) {
            return;
        }

        setDefaults();
        save();
    }

    /**
     * Writes the file, creating the data folder when needed.
     */
    public void save() {
        file.getParentFile().mkdirs();

        try {
            cfg.save(file);
        } catch (IOException e) {
            Core.log(Level.SEVERE, "Could not save " + file + ": " + e);
        }
    }

    protected abstract void setDefaults();

    /**
     * Reads the file's values into the options.
     */
    public abstract void register();
}
