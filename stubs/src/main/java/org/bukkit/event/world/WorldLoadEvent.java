package org.bukkit.event.world;

import org.bukkit.World;

/**
 * Stand-in for Paper's WorldLoadEvent.
 */
public class WorldLoadEvent {
    /**
     * Extends no Event class, unlike Paper's, so this event has no handler list.
     */
    private final World world;

    public WorldLoadEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
