package calnevo.config;

import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;

import calnevo.Core;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * A JSON file in the plugin's data folder, named "&lt;name&gt;.json".
 */
public abstract class CruxJson extends CruxFolder {
    /**
     * Read from the file on construction, a new empty object when the file is missing.
     */
    protected JsonObject json = new JsonObject();

    public CruxJson(@NotNull String name) {
        super(name + ".json");

        if (file.exists()) {
            try {
                json = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
            } catch (IOException e) {
                Core.log(Level.SEVERE, "Could not read " + file + ": " + e);
            }
        }
    }

    /**
     * Writes the file, creating the data folder when needed.
     */
    public void save() {
        file.getParentFile().mkdirs();

        try {
            Files.writeString(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            Core.log(Level.SEVERE, "Could not save " + file + ": " + e);
        }
    }
}
