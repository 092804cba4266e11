package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Stand-in for Paper's HandlerList.
 */
public final class HandlerList {
    /**
     * Has no public constructor, unlike Paper's, where each event class makes its own HandlerList.
     */
    private HandlerList() {}

    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().listeners.remove(listener);
    }
}
