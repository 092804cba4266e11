package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Paper's Bukkit facade: the stand-in server (standin.Server) fills its worlds and
 * players.
 */
public final class Bukkit {
    /** Loaded worlds by name, in load order. */
    public static final Map<String, World> worlds = new LinkedHashMap<>();
    /** Every player who has ever joined. */
    public static final List<OfflinePlayer> offlinePlayers = new ArrayList<>();
    private static final PluginManager pluginManager = new PluginManager();

    private Bukkit() {}

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static World getWorld(UUID uid) {
        return worlds.values().stream().filter(w -> w.getUID().equals(uid)).findFirst().orElse(null);
    }

    public static List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public static OfflinePlayer[] getOfflinePlayers() {
        return offlinePlayers.toArray(new OfflinePlayer[0]);
    }

    /** Prints the message's text to the console. */
    public static void broadcast(Component message) {
        System.out.println(((TextComponent) message).content());
    }
}
