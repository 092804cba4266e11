package calnevo.config;

import java.io.File;

import calnevo.Core;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves paths relative to the plugin's data folder.
 */
public class CruxFolder {
    /**
     * @param path The path to the file from the plugin's data folder, using "/" between directories.
     * @return A new file opened with absolute path. <p>
     * Data folder + "/" + path
     */
    @NotNull
    public static File file(@NotNull String path) {
        // Plain concatenation, e.g. "data/a.yml" becomes the absolute data folder path followed by
        // "/data/a.yml".
        return new File(Core.inst().getDataFolder().getAbsolutePath() + "/" + path);
    }

    protected final File file;

    /**
     * @param path The path of the folder from the plugin's data folder. <p>
     *             If a folder, it's path should end in a slash "/".
     */
    public CruxFolder(@NotNull String path) {
        // Resolved once, at construction.
        this.file = CruxFolder.file(path);
    }

    /**
     * @return The file at the path given on construction.
     */
    @NotNull
    public final File file() {
        return file;
    }
}
