package org.bukkit;

/**
 * Stand-in for a Paper offline player: whether it joined before.
 */
public class OfflinePlayer {
    private final boolean playedBefore;

    public OfflinePlayer(boolean playedBefore) {
        this.playedBefore = playedBefore;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }
}
