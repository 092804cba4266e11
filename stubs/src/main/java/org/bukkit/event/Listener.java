package org.bukkit.event;

/**
 * Stand-in for Paper's Listener: a class holding @EventHandler methods.
 */
public interface Listener {
}
