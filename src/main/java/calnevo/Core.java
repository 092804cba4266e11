/*
 * Resizes world borders from configured math expressions, driven by two counters: players whose
 * first join happened under the plugin, and scheduled interval ticks. onEnable loads
 * configuration, replays interval ticks that fell due while the server was down, then starts a
 * repeating check that calls intervalTick once nextTime passes. worldBorders hands each configured
 * world and the player count to its BorderValues, and worlds that are not loaded wait in
 * acceptWhenLoaded until onWorldLoad sees them. The player count and pending worlds are saved to
 * the tracked file on each first join, on the save command and on shutdown, while schedule times
 * are written at each tick.
 */
package calnevo;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import calnevo.border.BorderValues;
import calnevo.config.BorderConfig;
import calnevo.config.Config;
import calnevo.config.TrackedConfig;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import redempt.crunch.Crunch;
import redempt.crunch.functional.EvaluationEnvironment;

public class Core extends JavaPlugin implements Listener {
	/**
	 * Set in onEnable; inst(), log and the <interval> variable in evaluate read it, so they work
	 * only after enable.
	 */
	private static Core instance;
	public static Core inst() {
		return instance;
	}
	/**
	 * Counts players whose first join happened while the plugin was running. Each first join is
	 * saved at once, so the saved value that reloadConfigs reads back holds it.
	 */
	private static int totalPlayers;
	/**
	 * Epoch milliseconds at which the next interval tick is due; read from config on enable and
	 * replaced by each intervalTick. A stored 0 makes onEnable skip the catch-up loop.
	 */
	protected long nextTime;
	
	@Override
	public void onEnable() {
		instance = this;
		
		Bukkit.getPluginManager().registerEvents(this, this);
		
		// Defaults are built first, then reloadConfigs registers the configs and restores
		// totalPlayers and the pending world set from the tracked file.
		buildDefaultConfigs();
		reloadConfigs();
		
		nextTime = Config.V.NEXT_EXECUTION_TIME.getLong();
		interval = Config.V.INTERVAL.getInt();
		
		long current = System.currentTimeMillis();
		// Catch-up runs only when a stored due time exists and has passed; it ignores
		// INTERVAL_ENABLED, which only the repeating task checks.
		if (current >= nextTime && nextTime != 0) {
			/*
			 * if other intervals have passed, tick interval again for each missed interval
			 */
			LocalDateTime currentDateTime = Instant.ofEpochMilli(current).atZone(getZoneID()).toLocalDateTime();
			LocalDateTime nextDateTime = Instant.ofEpochMilli(nextTime).atZone(getZoneID()).toLocalDateTime();
			// Counts whole days between the due time and now in the configured zone; dividing by
			// the interval length in days gives the intervals missed beyond the first.
			long daysBetween = ChronoUnit.DAYS.between(nextDateTime, currentDateTime);
			long missedIntervals = daysBetween / Config.V.INTERVAL_DAYS.getInt();
			// Runs missedIntervals + 1 ticks. For example, with 7-day intervals and a tick due 10
			// days ago, missedIntervals = 1 and two ticks run. The first tick moves nextTime into the
			// future, so the rest only raise the counter and redo the borders.
			for (int i= 0; i<=missedIntervals; i++) {
				intervalTick(current);
			}
		}
		
		scheduleTask();
	}

	@Override
	public void onDisable() {
		// Saves the player count and pending worlds, then writes only the shutdown time and the
		// interval counter through a fresh Config; the counter is persisted here and not in
		// intervalTick.
		HandlerList.unregisterAll(this);
		
		new TrackedConfig()
				.setTotalPlayers(totalPlayers)
				.setUpdateWhenLoaded(acceptWhenLoaded)
				.save();
		
		Config.V.SHUTDOWN_AT.setValue(System.currentTimeMillis());
		Config.V.INTERVAL.setValue(interval);
		Config cfg = new Config();
		cfg.set(Config.V.SHUTDOWN_AT.getPath(), Config.V.SHUTDOWN_AT.getValue());
		cfg.set(Config.V.INTERVAL.getPath(), Config.V.INTERVAL.getValue());
		cfg.save();
	}
	
	/**
	 * Starts a timer with no delay that repeats every INTERVAL_CHECK_TICKS server ticks; each run
	 * ticks at most once, and the new nextTime set by that tick stops further runs from ticking
	 * until it passes.
	 */
	private void scheduleTask() {
		new BukkitRunnable() {
			@Override
			public void run() {
				if (!Config.V.INTERVAL_ENABLED.getBoolean()) {
					return;
				}
				
				long current = System.currentTimeMillis();
				if (current < nextTime) {
					return;
				}
				
				intervalTick(current);
			}
		}.runTaskTimer(this, 0, Config.V.INTERVAL_CHECK_TICKS.getLong());
	}
	
	/**
	 * Number of interval ticks so far; restored from config on enable, raised by intervalTick, and
	 * exposed to expressions as <interval>.
	 */
	protected int interval = 0;
	public int getInterval() {return interval;}
	/**
	 * Computes the next due time from the current clock rather than from time, so a late tick
	 * keeps later ticks on the configured clock time; it records both times, raises the counter
	 * and, if enabled, reapplies borders with the current player count. INTERVAL_DAY_OF_WEEK must
	 * be a day name such as monday in any case, or valueOf throws.
	 */
	public void intervalTick(long time) {
		nextTime = getNextInterval(
				Config.V.INTERVAL_DAYS.getInt(),
				Config.V.INTERVAL_HOURS.getInt(),
				Config.V.INTERVAL_MINUTES.getInt(),
				DayOfWeek.valueOf(Config.V.INTERVAL_DAY_OF_WEEK.getString().toUpperCase())
			);
		
		Config.V.NEXT_EXECUTION_TIME.setValue(nextTime);
		Config.V.LAST_EXECUTION_TIME.setValue(time);
		Config cfg = new Config();
		cfg.set(Config.V.LAST_EXECUTION_TIME.getPath(), Config.V.LAST_EXECUTION_TIME.getValue());
		cfg.set(Config.V.NEXT_EXECUTION_TIME.getPath(), Config.V.NEXT_EXECUTION_TIME.getValue());
		cfg.save();
		
		interval++;
		
		log(Level.INFO, "Ticking interval: " + interval);
		if (Config.V.BORDER_UPDATE_IN_INTERVAL.getBoolean()) {
			worldBorders(totalPlayers);
		}
	}
	
	/**
	 * Builds a candidate at hour:minute in the configured zone, then adds day days while now is
	 * after it. Weekly example: day 7, MONDAY 12:00, now Wednesday 10:00 gives this week's Monday
	 * 12:00, which has passed, so the loop moves it to next Monday 12:00. Otherwise the candidate
	 * is today plus day days: day 1, 03:00, now 10:00 gives tomorrow 03:00.
	 */
	private long getNextInterval(int day, int hour, int minute, DayOfWeek dayOfWeek) {
		LocalDateTime now = LocalDateTime.now(getZoneID());
		LocalDateTime nextExecutionTime;
		
		/* weekly interval: use the configured day of week */
		if (day == 7) {
			// ChronoField.DAY_OF_WEEK moves within the current Monday-to-Sunday week, so this
			// candidate can lie in the past.
			nextExecutionTime = now
			        .with(ChronoField.DAY_OF_WEEK, dayOfWeek.getValue())
			        .withHour(hour)
			        .withMinute(minute)
			        .withSecond(0)
			        .withNano(0);
		} else {
			nextExecutionTime = now
					.withHour(hour)
					.withMinute(minute)
					.withSecond(0)
					.withNano(0)
					.plusDays(day);
		}
		
		while (now.isAfter(nextExecutionTime)) {
			nextExecutionTime = nextExecutionTime.plusDays(day);	
		}
		
		// The local date-time is resolved in the same zone before conversion to epoch
		// milliseconds.
		return nextExecutionTime.atZone(getZoneID()).toInstant().toEpochMilli();
	}
	
	private ZoneId getZoneID() {
		// ZoneId.of throws for an unknown zone id; onEnable and getNextInterval both go through
		// this.
		return ZoneId.of(Config.V.TIME_ZONE.getString());
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player p = event.getPlayer();
		// hasPlayedBefore is false only on a player's first join to the server, so each player
		// counts once; the count is saved right away.
		if (!p.hasPlayedBefore()) {
			totalPlayers++;
			
			if (Config.V.BORDER_UPDATE_ON_PLAYER_JOIN.getBoolean()) {
				worldBorders(totalPlayers);
			}
			
			new TrackedConfig()
					.setTotalPlayers(totalPlayers)
					.setUpdateWhenLoaded(acceptWhenLoaded)
					.save();
		}
	}
	
	@EventHandler(ignoreCancelled = true)
	public void onWorldLoad(WorldLoadEvent event) {
		World w = event.getWorld();
		BorderValues v;
		// Name is tried before UUID, matching the key forms getWorld accepts; the entry is removed
		// so each pending world gets its values once. The null check also covers a pending key
		// with no entry in AFFECTED_WORLDS.
		if (acceptWhenLoaded.contains(w.getName())) {
			v = BorderConfig.AFFECTED_WORLDS.get(w.getName());
			acceptWhenLoaded.remove(w.getName());
		} else if (acceptWhenLoaded.contains(w.getUID().toString())) {
			v = BorderConfig.AFFECTED_WORLDS.get(w.getUID().toString());
			acceptWhenLoaded.remove(w.getUID().toString());
		} else {
			v = null;
		}
		
		if (v != null) {
			v.accept(w, totalPlayers);
		}
	}
	
	/**
	 * Keys, world names or UUID strings, of affected worlds that were not loaded when borders were
	 * last applied. worldBorders refills it, reloadConfigs restores it from the tracked file,
	 * onWorldLoad drains it, and each tracked save stores it.
	 */
	public static final Set<String> acceptWhenLoaded = new HashSet<>();
	/**
	 * Looks up by name first, then as a UUID; a key that is neither a loaded world's name nor a
	 * valid UUID string yields null, since the parse error is swallowed.
	 */
	@Nullable private World getWorld(@NotNull String nameOrUUID) {
		World world = Bukkit.getWorld(nameOrUUID);
		if (world == null) {
			try {
				world = Bukkit.getWorld(UUID.fromString(nameOrUUID));
			} catch (IllegalArgumentException ignored) {}
		}
		return world;
	}
	
	/**
	 * Reapplies every affected world's values with the given count. The pending set is cleared
	 * first, so it holds only worlds missed by this pass; with STOP_CACHE_IF_NOT_LOADED set,
	 * unloaded worlds are not queued and keep their borders until a later update.
	 */
	public void worldBorders(int totalPlayers) {
		log(Level.INFO, "Updating world borders with " + totalPlayers + " total players...");
		if (BorderConfig.V.DEBUG.getBoolean()) {
			Bukkit.broadcast(Component.text("Updating world borders with " + totalPlayers + " total players..."));
		}
		acceptWhenLoaded.clear();
		for (Map.Entry<String, BorderValues> e : BorderConfig.AFFECTED_WORLDS.entrySet()) {
			World world = getWorld(e.getKey());
			
			if (world != null) {
				e.getValue().accept(world, totalPlayers);
			} else {
				if (!BorderConfig.V.STOP_CACHE_IF_NOT_LOADED.getBoolean()) {
					acceptWhenLoaded.add(e.getKey());
				}
			}
		}
	}
	
	/**
	 * Evaluates a math expression that may use clamp, minclamp, maxclamp and the &lt;interval&gt; variable.
	 * @param eq the expression; null or blank evaluates to 0
	 * @return the result of the expression
	 */
	public static double evaluate(@Nullable String eq) {
		// A fresh environment is built on each call, and <interval> is lazy, so it reads the
		// counter when the expression runs. Example: clamp(<interval>*100, 500, 2000) with
		// interval 3 gives 300, raised to 500.
		if (eq == null || eq.isBlank()) return 0.0;
		
		EvaluationEnvironment env = new EvaluationEnvironment();
		env.addFunction("clamp", 3, d -> clamp(d[0], d[1], d[2]));
		env.addFunction("minclamp", 2, d -> minClamp(d[0], d[1]));
		env.addFunction("maxclamp", 2, d -> maxClamp(d[0], d[1]));
		env.addLazyVariable("<interval>", () -> inst().getInterval());
		return Crunch.compileExpression(eq, env).evaluate();
	}
	
	public static double clamp(double value, double min, double max) {
		// When min exceeds max, the outer max wins and min is returned: clamp(5, 10, 0) is 10.
		return Math.max(min, Math.min(max, value));
	}
	
	/**
	 * Caps value at max only: maxclamp(7, 5) is 5 and maxclamp(3, 5) is 3.
	 */
	public static double maxClamp(double value, double max) {
		if (value > max) {
			value = max;
		}
		
		return value;
	}
	/**
	 * Raises value to min only: minclamp(2, 5) is 5 and minclamp(8, 5) is 8.
	 */
	public static double minClamp(double value, double min) {
		if (value < min) {
			value = min;
		}
		
		return value;
	}
	
	public static void reloadConfigs() {
		// Registers both configs, then replaces the in-memory player count and pending worlds with
		// the tracked file's contents, discarding the in-memory ones.
		new Config().register();
		new BorderConfig().register();
		
		TrackedConfig cfg = new TrackedConfig();
		totalPlayers = cfg.getTotalPlayers();
		acceptWhenLoaded.clear();
		acceptWhenLoaded.addAll(cfg.getUpdateWhenLoaded());
	}
	
	public static void buildDefaultConfigs() {
		new BorderConfig().createDefault();
		new Config().createDefault();
	}
	
	public static void log(@NotNull Level level, @NotNull String msg) {
		inst().getLogger().log(level, msg);
	}
	
	/* region command */
	@NotNull
	public static NamespacedKey key(@NotNull String key) {
		// Splits on colon: "ns:path" gives namespace ns, a bare "path" uses this plugin's
		// namespace, and parts after the second are ignored.
		return key(key.split(":"));
	}
	@NotNull
	public static NamespacedKey key(@NotNull String[] key) {
		return key.length > 1 ?
				new NamespacedKey(key[0], key[1])
				: new NamespacedKey(inst(), key[0]);
	}

	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
		// A missing action becomes the empty string and lands in the default branch; actions match
		// in any case. Always returns true, so Bukkit never shows the command's usage text.
		String action = args.length > 0 ? args[0] : "";
		
		switch(action.toLowerCase()) {
		case "reload":
			String s = args.length > 1 ? args[1] : "";
			// Only "reload borders" reapplies borders; any other second argument, including none
			// or cfg, rebuilds and reloads the configs.
			if (s.equalsIgnoreCase("borders")) {
				sender.sendMessage("Reloading world borders...");
				worldBorders(totalPlayers);
			} else {
				sender.sendMessage("Reloading configs...");
				buildDefaultConfigs();
				reloadConfigs();
			}
			break;
		case "debug":
			// Toggles the in-memory value only; nothing here saves it.
			BorderConfig.V.DEBUG.setValue(!BorderConfig.V.DEBUG.getBoolean());
			sender.sendMessage("Set debug mode to " + BorderConfig.V.DEBUG.getBoolean());
			break;
		case "save":
			sender.sendMessage("Saving saved.json file...");
			new TrackedConfig()
				.setTotalPlayers(totalPlayers)
				.setUpdateWhenLoaded(acceptWhenLoaded)
				.save();
			break;
		case "reset":
			// Looks up the world by name only, unlike getWorld, which also accepts UUIDs.
			World w = Bukkit.getWorld(args.length > 1 ? args[1] : "");
			if (w == null) {
				sender.sendMessage("World not found.");
				return true;
			}
			w.getWorldBorder().reset();
			sender.sendMessage("Reset " + w.getName() + "'s world border!");
			break;
		default:
			sender.sendMessage("Action not found.");
			break;
		}
		return true;
	}
	
	@Nullable
	public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
									  @NotNull String alias, @NotNull String[] args) {
		List<String> list = new ArrayList<>();
		// Second-argument suggestions are world names after reset and reload targets otherwise;
		// cfg is offered, but onCommand treats it like any argument other than borders.
		if (args.length == 1) {
			list.add("reload");
			list.add("debug");
			list.add("save");
			list.add("reset");
		} else if (args.length == 2) {
			if (args[0].equalsIgnoreCase("reset")) {
				for (World w : Bukkit.getWorlds()) {
					list.add(w.getName());
				}
			} else {
				list.add("cfg");
				list.add("borders");
			}
		}
		return list;
	}
	/* endregion */
}
