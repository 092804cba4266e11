package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Paper's NamespacedKey: a namespace and a key, written "namespace:key".
 */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** Uses the plugin's name, in lower case, as the namespace. */
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(), key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
