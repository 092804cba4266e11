package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Paper's BukkitRunnable and scheduler: the stand-in server calls tick() once per
 * server tick.
 */
public abstract class BukkitRunnable implements Runnable {
    private static final List<BukkitRunnable> tasks = new ArrayList<>();
    private static long currentTick;
    private long dueTick;
    private long period;

    /** Runs the task after delay ticks, then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        dueTick = currentTick + delay;
        this.period = period;
        tasks.add(this);
    }

    /** Runs every task that is due on this tick, then moves to the next tick. */
    public static void tick() {
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            if (task.dueTick <= currentTick) {
                task.dueTick = currentTick + task.period;
                task.run();
            }
        }
        currentTick++;
    }

    /** Drops every task, as the server does when it stops. */
    public static void cancelAll() {
        tasks.clear();
    }
}
