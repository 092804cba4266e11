package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for a Paper player who is online.
 */
public class Player extends OfflinePlayer {
    public Player(boolean playedBefore) {
        super(playedBefore);
    }
}
