package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft (Paper) server, which can't be had here. It loads the worlds and the
 * plugin that plugin.yml names, runs 20 ticks a second and drives the plugin from console lines:
 * join &lt;player&gt;, load &lt;world&gt;, border &lt;world&gt;, tab &lt;command line&gt;, a plugin command, stop.
 */
public final class Server {
    /** The console: what is sent to it is printed. */
    private static final CommandSender console = message -> System.out.println(message);

    private final File playersFile;
    private final Set<String> played = new LinkedHashSet<>();
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;

    /** Starts the server in folder: loads the worlds, then creates and enables the plugin. */
    public Server(File folder) throws IOException, ReflectiveOperationException {
        BukkitRunnable.cancelAll();
        Bukkit.getPluginManager().listeners.clear();
        Bukkit.worlds.clear();
        Bukkit.offlinePlayers.clear();
        playersFile = new File(folder, "players.txt");
        if (playersFile.exists()) {
            for (String name : Files.readAllLines(playersFile.toPath())) {
                played.add(name);
                Bukkit.offlinePlayers.add(new OfflinePlayer(true));
            }
        }
        for (String world : new String[]{"world", "world_nether", "world_the_end"}) {
            load(world);
        }
        Map<?, ?> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<?, ?>) description.get("commands");
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean line(String line) throws IOException {
        boolean tab = line.startsWith("tab ");
        // A trailing space leaves an empty last argument, as a client sends it when completing.
        String[] words = (tab ? line.substring(4) : line.strip()).split(" ", tab ? -1 : 0);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (tab) {
            System.out.println(plugin.onTabComplete(console, new Command(words[0]), words[0], args));
        } else if (words[0].equals("join")) {
            boolean before = !played.add(args[0]);
            if (!before) {
                Files.write(playersFile.toPath(), played);
                Bukkit.offlinePlayers.add(new OfflinePlayer(true));
            }
            System.out.println(args[0] + " joined the game");
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(new Player(before)));
        } else if (words[0].equals("load")) {
            load(args[0]);
        } else if (words[0].equals("border")) {
            World world = Bukkit.getWorld(args[0]);
            System.out.println(world == null ? "No world " + args[0] : args[0] + ": " + world.getWorldBorder());
        } else if (words[0].equals("stop")) {
            plugin.onDisable();
            BukkitRunnable.cancelAll();
            return false;
        } else if (commands.containsKey(words[0])) {
            plugin.onCommand(console, new Command(words[0]), words[0], args);
        } else {
            System.out.println("Unknown command");
        }
        return true;
    }

    private void load(String name) {
        if (Bukkit.getWorld(name) != null) {
            System.out.println("World " + name + " is already loaded");
            return;
        }
        // The UID is derived from the name, so a name always gets the same UUID, whereas Paper
        // keeps a random one per world in uid.dat.
        World world = new World(name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
        Bukkit.worlds.put(name, world);
        System.out.println("Loaded world " + name + " " + world.getUID());
        Bukkit.getPluginManager().callEvent(new WorldLoadEvent(world));
    }

    /** java standin.Server [server folder, run by default]; console lines come from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // The fixed 50 ms sleep follows each pass's work, so ticks fall below 20 a second as work
        // grows, unlike Paper, which times ticks to hold that rate.
        for (boolean running = true; running; Thread.sleep(50)) {
            try {
                BukkitRunnable.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            for (String line; running && (line = lines.poll()) != null; ) {
                try {
                    running = server.line(line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
