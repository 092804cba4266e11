/*
 * Declares the options of the world_border config and turns each world entry under affected_worlds
 * into a BorderValues. setDefaults writes every enum option and some sample world entries, with
 * their comments, through the inherited set and setComments. register then copies the loaded cfg
 * back into the enum values and rebuilds the shared AFFECTED_WORLDS map by calling getBorder once
 * per world key. Until register runs, every enum getter sees the option's default value.
 */
package calnevo.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import calnevo.Core;
import calnevo.border.BorderValues;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BorderConfig extends CruxConfig {
    public BorderConfig() {
        super("world_border");
    }

    /**
     * Each constant carries its config path, its default, the value currently in use and the
     * comment lines written above it in the file. The value is mutable and is shared by every
     * caller, since enum constants are singletons.
     */
    public enum V {
        // --- General ---

        /**
         * If true, will broadcast debug messages to the server when the world borders are changing.
         */
        DEBUG(false, "If true, will broadcast debug messages to the server when the world borders are changing."),

        /**
         * This determines how many players joined before the plugin was installed.
         */
        JOINED_BEFORE_PLUGIN(0, "This determines how many players joined before the plugin was installed.", "If you set this to -1, it will automatically calculate all the players that have", "joined before. But keep in mind, it is extremely taxing on performance and may cause", "the server to freeze upon starting up."),

        /**
         * This is the default world border size equation.
         */
        DEFAULT_WORLD_BORDER_EQUATION("sqrt(63746.375 * %total_joined%)", new String[]{"This is the default world border size equation.", "You can look here for all of the operations you can use: https://github.com/Redempt/Crunch#operations-and-syntax", "There are also some custom operations I made:", "clamp - Clamps a value between two numbers. Format: clamp(<value>, <min>, <max>)", " Example: clamp(6, 0, 5) = 5 because 6 > 5.", "", "minclamp - Clamps a value, if it is below another value. Format: minclamp(<value>, <min>)", " Example: minclamp(-42, 0) = 0 because -42 < 0.", "", "maxclamp - Clamps a value, if it is above another value. Format: maxclamp(<value>, <max>)", " Example: maxclamp(51, 50) = 50 because 51 > 50.", "", "%total_players% - Will get replaced with the tracked total amount of players. Found in the saved.json file.", "%joined_before% - Will get replaced with the joined_before_plugin value.", "%total_joined% - Will get replaced with (%total_players% + %joined_before%)"}),

        /**
         * If true, the plugin will stop caching worlds that are not loaded when the borders should update.
         */
        STOP_CACHE_IF_NOT_LOADED(false, "If true, the plugin will stop caching worlds that are not loaded when the borders should update.", "This may cause world borders to become out of sync.");

        private final String path;
        private final Object defaultValue;
        /**
         * Starts equal to defaultValue and is replaced by register with whatever cfg.get returns
         * for the path, so it may become null or a type the getters reject.
         */
        private Object value;
        private final String[] comments;

        /**
         * The path is derived from the constant name in lowercase, so JOINED_BEFORE_PLUGIN is
         * stored under "joined_before_plugin".
         */
        V(@Nullable Object defaultValue, @Nullable String... comments) {
            path = toString().toLowerCase();
            this.defaultValue = defaultValue;
            value = defaultValue;
            this.comments = comments;
        }

        /**
         * Takes the path as given, for an option whose key does not match its constant name.
         */
        V(@NotNull String path, @Nullable Object defaultValue, @Nullable String... comments) {
            this.path = path;
            this.defaultValue = defaultValue;
            value = defaultValue;
            this.comments = comments;
        }

        /**
         * Get the namespaced key. <p>
         * This expects the config option's value to be a string.
         */
        @Nullable
        public NamespacedKey getKey() {
            // A non-string value gives null here, so a missing or numeric option yields no key
            // rather than an exception.
            String keyString = getString();

            if (keyString == null) {
                return null;
            }

            return Core.key(keyString);
        }

        @Nullable
        public String[] getComments() {
            return comments;
        }

        public void setValue(@Nullable Object value) {
            this.value = value;
        }

        @NotNull
        public String getPath() {
            return path;
        }

        @Nullable
        public Object getValue() {
            return value;
        }

        @Nullable
        public String getString() {
            // A value of the wrong type is reported as null rather than converted, so 5 stored as
            // a number does not become "5".
            if (!(value instanceof String)) {
                return null;
            }

            return (String) value;
        }

        /**
         * @return A set of lowercase strings with the config option. <p>
         * If not a list, it returns an empty list.
         */
        @NotNull
        public Set<String> getStringSet() {
            // Anything other than a List, including null, gives a new empty set.
            if (!(value instanceof List)) {
                return new HashSet<>();
            }

            Set<String> set = new HashSet<>();

            for (Object object : (List<?>) value) {
                // Non-string list entries are skipped silently.
                if (!(object instanceof String)) {
                    continue;
                }

                String string = (String) object;

                // Lowercasing makes the set case-insensitive, so "World" and "world" collapse into
                // a single entry.
                set.add(string.toLowerCase());
            }

            return set;
        }

        @Nullable
        public Object getDefaultValue() {
            return defaultValue;
        }

        /**
         * Gets the option's value as an int. <p>
         * This will return 0 if the value is not a number.
         */
        public int getInt() {
            if (!(value instanceof Number)) {
                return 0;
            }

            // intValue truncates, so a stored 2.9 reads as 2 and a long above the int range wraps.
            return ((Number) value).intValue();
        }

        /**
         * Gets the option's value as a long. <p>
         * This will return 0 if the value is not a number.
         */
        public long getLong() {
            if (!(value instanceof Number)) {
                return 0L;
            }

            return ((Number) value).longValue();
        }

        /**
         * Gets the option's value as a double. <p>
         * This will return 0 if the value is not a number.
         */
        public double getDouble() {
            if (!(value instanceof Number)) {
                return 0.0;
            }

            return ((Number) value).doubleValue();
        }

        /**
         * Gets the option's value as a float. <p>
         * This will return 0 if the value is not a number.
         */
        public float getFloat() {
            if (!(value instanceof Number)) {
                return 0.0F;
            }

            return ((Number) value).floatValue();
        }

        public boolean getBoolean() {
            // Only a real Boolean counts; the string "true" reads as false.
            if (!(value instanceof Boolean)) {
                return false;
            }

            return (boolean) value;
        }
    }

    /**
     * Keyed by the world's section name under affected_worlds, and shared statically so other code
     * can read it without holding this config; register clears and refills it on each call.
     */
    public static final Map<String, BorderValues> AFFECTED_WORLDS = new HashMap<>();

    @Override
    protected void setDefaults() {
        // Every option's default and comments are written before the affected_worlds samples.
        for (V option : V.values()) {
            set(option.getPath(), option.getDefaultValue(), option.getComments());
        }

        set("affected_worlds.world.size", "");
        set("affected_worlds.world_nether.size", "sqrt(63746.375 * %total_joined%) / 8");

        // The comment is attached to the affected_worlds section after its children have been set,
        // so that the section already exists.
        setComments("affected_worlds",
                "You can make worlds have different equations to them.",
                "If you provide an empty equation, it will set to the default equation.",
                "The format for this goes like:",
                "affects_worlds:",
                "  <world_name>:",
                "    size: <equation OR blank for default equation>",
                "    <any_other_optional_parameter>: <equation>",
                "  <another_world_name>:",
                "    size: <equation OR blank for default equation>",
                "    <any_other_optional_parameter>: <equation>",
                "  ... and so on.",
                "Look at the example_world's settings to see all of the different optional parameters you can set.");

        set("affected_worlds.example_world.size", "%total_joined%"); // expected to be a string, can use placeholders and equation
        set("affected_worlds.example_world.damage_amount", "4", "The amount of damage a player takes when outside the border plus the border buffer");
        set("affected_worlds.example_world.damage_buffer", "2", "The amount of blocks a player may safely be outside the border before taking damage");
        set("affected_worlds.example_world.warning_distance", "1", "The warning distance that causes the screen to be tinted red", "when the player is within the specified number of blocks from the border.");
        set("affected_worlds.example_world.center.x", "0", "The border's center x."); // expected to be a string, can use placeholders and equation
        set("affected_worlds.example_world.center.z", "0", "The border's center z."); // expected to be a string, can use placeholders and equation
        set("affected_worlds.example_world.growth_time", "10", "The time in seconds in which the border grows or shrinks from the previous size to that being set.");

        setComments("affected_worlds.example_world",
                "This example world is here to show and explain to you all of the",
                "optional parameters you can set for each world.",
                "All of these parameters are strings because they can be equations. You can use the",
                "placeholder values explained above in any of these parameters.");
    }

    /**
     * Expects a path ending in ".", because each key is appended straight onto it, for example
     * "affected_worlds.world." + "size".
     */
    @Nullable
    public BorderValues getBorder(@NotNull String path) {
        String size = cfg.getString(path + "size");
        String damageAmount = cfg.getString(path + "damage_amount");
        String damageBuffer = cfg.getString(path + "damage_buffer");
        String warningDistance = cfg.getString(path + "warning_distance");
        String warningTime = cfg.getString(path + "warning_time");
        String x = cfg.getString(path + "center.x");
        String z = cfg.getString(path + "center.z");
        String growthTime = cfg.getString(path + "growth_time");

        // A missing or blank size, such as the empty string written for "world" by setDefaults, is
        // replaced with the default equation; the replacement is skipped when that option is not a
        // string.
        if ((size == null || size.isBlank()) && V.DEFAULT_WORLD_BORDER_EQUATION.getString() != null) {
            size = V.DEFAULT_WORLD_BORDER_EQUATION.getString();
        }

        // Returns null only when every field is absent. The center counts as absent if either x or
        // z is missing, so an entry with only center.x gives null. Once the size fallback has
        // applied, size is non-null and this never returns null.
        if (size == null && damageAmount == null && damageBuffer == null && warningDistance == null && warningTime == null && growthTime == null && (x == null || z == null)) {
            return null;
        }

        // The values are passed on as raw strings. Placeholder substitution and equation
        // evaluation are left to BorderValues or its callers.
        return new BorderValues(size, damageAmount, damageBuffer, warningDistance, warningTime, x, z, growthTime);
    }

    @Override
    public void register() {
        for (V option : V.values()) {
            // The enum values must be refreshed before the world sections are read, because
            // getBorder reads DEFAULT_WORLD_BORDER_EQUATION.
            option.setValue(cfg.get(option.getPath()));
        }

        // Clearing first means that worlds removed from the file since the last register do not
        // linger in the map.
        AFFECTED_WORLDS.clear();

        ConfigurationSection section = cfg.getConfigurationSection("affected_worlds");

        if (section != null) {
            // getKeys(false) gives only the direct children, which are the world names, so
            // example_world is also loaded like any other world.
            for (String world : section.getKeys(false)) {
                BorderValues values = getBorder("affected_worlds." + world + ".");

                if (values == null) {
                    continue;
                }

                AFFECTED_WORLDS.put(world, values);
            }
        }

        // The value -1 is a request to count the players. It is replaced in memory only by the
        // number of offline players the server knows of, and the file keeps -1, so the count is
        // repeated on every register.
        if (V.JOINED_BEFORE_PLUGIN.getInt() == -1) {
            Core.log(Level.INFO, "Getting total players that have joined the server... This may cause the server to freeze!");
            V.JOINED_BEFORE_PLUGIN.setValue(Bukkit.getOfflinePlayers().length);
            Core.log(Level.INFO, "Got " + V.JOINED_BEFORE_PLUGIN.getInt() + " total players.");
        }
    }
}
