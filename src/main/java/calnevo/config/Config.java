package calnevo.config;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import calnevo.Core;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * General plugin settings stored under the "config" name. Each constant maps to a top-level key.
 */
@SuppressWarnings("unused")
public class Config extends CruxConfig {
    public Config() {
        super("config");
    }

    /**
     * Same option pattern as the border options: the path is the lowercase constant name, and the
     * value stays at the default until register() runs.
     */
    public enum V {
        BORDER_UPDATE_IN_INTERVAL(false),

        BORDER_UPDATE_ON_PLAYER_JOIN(true),

        INTERVAL_ENABLED(true),

        /**
         * You can check a list of time zones here: <br>
         * https://en.wikipedia.org/wiki/List_of_tz_database_time_zones
         */
        TIME_ZONE("America/New_York", new String[]{"You can check a list of time zones here:", "https://en.wikipedia.org/wiki/List_of_tz_database_time_zones"}),
        
        /**
         * Can be any of the following: <br>
         * {@link Arrays#toString} of {@link DayOfWeek#values()} <br>
         * <br>
         * This option is not used if interval days is not 7.
         */
        INTERVAL_DAY_OF_WEEK("Sunday", new String[]{"Can be any of the following:", Arrays.toString(DayOfWeek.values()), "", "This option is not used if interval days is not 7."}),

        /**
         * How often the server will check to see if the next interval should get added, in ticks (20 ticks = 1 second)
         */
        INTERVAL_CHECK_TICKS(1200, "How often the server will check to see if the next interval should get added, in ticks (20 ticks = 1 second)"),
        /**
         * The check interval above defaults to 1200 ticks, i.e. one check every 60 seconds.
         */
        INTERVAL_DAYS(7),

        /**
         * This is the time on the clock in hours (0-23).
         */
        INTERVAL_HOURS(0, "This is the time on the clock in hours (0-23)."),
        /**
         * This is the time on the clock in minutes (0-59).
         */
        INTERVAL_MINUTES(0, "This is the time on the clock in minutes (0-59)."),
        /**
         * This is the time on the clock in seconds (0-59).
         */
        INTERVAL_SECONDS(0, "This is the time on the clock in seconds (0-59)."),

        // --- Do Not Touch ---
        /**
         * All of these parameters are saved values. <br>
         * You most likely do not want to mess with them.
         */
        INTERVAL(0, "All of these parameters are saved values.", "You most likely do not want to mess with them."),
        /**
         * Long defaults, read with getLong(). Any Number type is accepted there, so a value the
         * file loads as an int still works.
         */
        LAST_EXECUTION_TIME(0L),
        NEXT_EXECUTION_TIME(0L),
        SHUTDOWN_AT(0L);

        private final String path;
        private final Object defaultValue;
        private Object value;
        private final String[] comments;

        /**
         * Builds the path from the constant name, e.g. INTERVAL_DAY_OF_WEEK becomes
         * "interval_day_of_week".
         */
        V(@Nullable Object defaultValue, @Nullable String... comments) {
            path = toString().toLowerCase();
            this.defaultValue = defaultValue;
            value = defaultValue;
            this.comments = comments;
        }

        /**
         * Custom-path variant. No constant here uses it.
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
            // Stored without type checks. A mismatched type makes the typed getters return their
            // fallback.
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
            // Non-string entries are dropped and case is folded, so entries that differ only in
            // case count once.
            if (!(value instanceof List)) {
                return new HashSet<>();
            }

            Set<String> set = new HashSet<>();

            for (Object object : (List<?>) value) {
                if (!(object instanceof String)) {
                    continue;
                }

                String string = (String) object;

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

            // Truncates fractions, so 1.5 reads as 1.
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
            // Anything but a Boolean, including the string "true", reads as false.
            if (!(value instanceof Boolean)) {
                return false;
            }

            return (boolean) value;
        }
    }

    @Override
    protected void setDefaults() {
        for (V option : V.values()) {
            set(option.getPath(), option.getDefaultValue(), option.getComments());
        }
    }

    @Override
    public void register() {
        // Every option is overwritten with what the file holds for its path, whatever its type.
        for (V option : V.values()) {
            option.setValue(cfg.get(option.getPath()));
        }
    }
}
