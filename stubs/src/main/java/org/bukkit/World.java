package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for a Paper world: a name, a UUID and a world border.
 */
public class World {
    private final String name;
    private final UUID uid;
    private final WorldBorder border = new WorldBorder();

    public World(String name, UUID uid) {
        this.name = name;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }
}
