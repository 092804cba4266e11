/*
 * Drives the whole plugin through a Server built on a temporary folder: start() boots it, run()
 * feeds it console lines, BukkitRunnable.tick() advances the scheduler, and the helpers read and
 * rewrite files under plugins/Calnevo. Standard output is swapped for a buffer around each test,
 * so assertions check what the plugin printed. run() clears that buffer first, while
 * out.toString() holds everything since the test began, start-up included. Tests that change a
 * file the plugin has already read either restart after "stop" or run a reload command before
 * checking the effect.
 */
package calnevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.UUID;

import calnevo.config.Config;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/**
 * Each job of the plugin, started as the stand-in server starts it: by its start, its ticks and its
 * console lines.
 */
class CoreTest {
	/**
	 * A fresh empty folder for each test serves as the server folder, so no files carry over
	 * between tests.
	 */
	@TempDir Path dir;
	/**
	 * Collects everything printed while a test runs; run() resets it, and other checks read it
	 * whole.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The real standard output, kept at construction so releaseConsole can put it back.
	 */
	private final PrintStream console = System.out;
	/**
	 * Replaced by each start(); run() sends lines to the latest one.
	 */
	private Server server;
	
	@BeforeEach
	void captureConsole() {
		// Autoflush makes each println land in out at once.
		System.setOut(new PrintStream(out, true));
	}
	
	@AfterEach
	void releaseConsole() {
		System.setOut(console);
	}
	
	private void start() throws Exception {
		server = new Server(dir.toFile());
	}
	
	/** Runs console lines and returns what they printed. */
	private String run(String... lines) throws IOException {
		// Clearing first makes the returned text only what these lines printed, not start-up
		// output.
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
	
	private Path file(String name) {
		// The plugin's data folder inside the server folder.
		return dir.resolve("plugins/Calnevo/" + name);
	}
	
	private String read(String name) throws IOException {
		return Files.readString(file(name));
	}
	
	private void write(String name, String text) throws IOException {
		Files.createDirectories(file(name).getParent());
		Files.writeString(file(name), text);
	}
	
	private void edit(String name, String regex, String replacement) throws IOException {
		// Both arguments use regex syntax, so a pattern such as next_execution_time: \d+ matches
		// any saved timestamp.
		write(name, read(name).replaceAll(regex, replacement));
	}
	
	private double size(String world) {
		// The world must be loaded, since getWorld returns null otherwise and this call throws.
		return Bukkit.getWorld(world).getWorldBorder().getSize();
	}
	
	@Test
	void startWritesDefaultFilesWithComments() throws Exception {
		start();
		// The expected text shows each comment sits on the line right above its key.
		assertTrue(read("config.yml").contains("# This is the time on the clock in hours (0-23).\ninterval_hours: 0\n"));
		assertTrue(read("world_border.yml").contains("affected_worlds:\n  world:\n    size: ''\n  world_nether:\n    size: sqrt(63746.375 * %total_joined%) / 8\n"));
	}
	
	@Test
	void dueTickRaisesCounterAndKeepsTheRestOfConfig() throws Exception {
		start();
		edit("config.yml", "interval_hours: 0", "interval_hours: 5");
		BukkitRunnable.tick();
		assertTrue(out.toString().contains("Ticking interval: 1"));
		String config = read("config.yml");
		// The saved timestamp equals the one held in Config.V, so the tick wrote config.yml.
		assertTrue(config.contains("next_execution_time: " + Config.V.NEXT_EXECUTION_TIME.getLong()));
		// The hand-edited 5 and its comment survive that write.
		assertTrue(config.contains("# This is the time on the clock in hours (0-23).\ninterval_hours: 5\n"));
		
		run("stop");
		edit("config.yml", "interval_enabled: true", "interval_enabled: false");
		// A due time of 0 is long past, so only interval_enabled: false keeps the next tick from
		// running.
		edit("config.yml", "next_execution_time: \\d+", "next_execution_time: 0");
		start();
		BukkitRunnable.tick();
		assertFalse(out.toString().contains("Ticking interval: 2"));
	}
	
	@Test
	void catchUpTicksMissedIntervalsAtStart() throws Exception {
		start();
		run("stop");
		// Ten days back: 10 × 86,400,000 ms.
		edit("config.yml", "next_execution_time: \\d+", "next_execution_time: " + (System.currentTimeMillis() - 10 * 86_400_000L));
		start();
		// out holds the output of both starts; the counter reaches 2 during catch-up and stops
		// there.
		assertTrue(out.toString().contains("Ticking interval: 2"));
		assertFalse(out.toString().contains("Ticking interval: 3"));
	}
	
	@Test
	void firstJoinCountsAndUpdatesWithTheDefaultEquation() throws Exception {
		start();
		// A second join by the same name leaves the count at 1.
		run("join alice", "join alice");
		// The empty size for world still follows sqrt(63746.375 × total joined): one player gives
		// about 252.48, and two give about 357.06.
		assertEquals(Math.sqrt(63746.375), size("world"), 1e-9);
		run("join bob");
		assertEquals(Math.sqrt(63746.375 * 2), size("world"), 1e-9);
	}
	
	@Test
	void borderUpdateAppliesEveryValue() throws Exception {
		write("world_border.yml", """
				joined_before_plugin: 3
				affected_worlds:
				  world:
				    size: '%total_players% * 10 + <interval>'
				    damage_amount: clamp(%joined_before%, 0, 2)
				    damage_buffer: minclamp(-4, 1)
				    warning_distance: maxclamp(%total_joined%, 3)
				    warning_time: 4.9
				    center:
				      x: '%total_joined%'
				      z: '-<interval>'
				    growth_time: 2 ^ 3
				""");
		start();
		BukkitRunnable.tick();
		run("join alice");
		// The tick makes <interval> 1, and alice makes total_players 1 and total_joined 3 + 1 = 4:
		// size 1 × 10 + 1 = 11, center 4 and -1, clamp(3, 0, 2) = 2, minclamp(-4, 1) = 1,
		// maxclamp(4, 3) = 3, warning time 4.9 cut to 4, and growth 2 ^ 3 = 8 seconds.
		assertEquals("size 11.0, center 4.0 -1.0, damage amount 2.0, damage buffer 1.0, warning distance 3, warning time 4, time 8",
				Bukkit.getWorld("world").getWorldBorder().toString());
	}
	
	@Test
	void unloadedWorldsUpdateWhenTheyLoadByNameOrUUID() throws Exception {
		// The second key is the UUID made from "later", and the assertions expect it to match the
		// world loaded as later.
		write("world_border.yml", "affected_worlds:\n  late:\n    size: '5'\n  "
				+ UUID.nameUUIDFromBytes("later".getBytes(StandardCharsets.UTF_8)) + ":\n    size: '7'\n");
		start();
		// Neither world is loaded during this reload; after the restart, loading them applies the
		// sizes set by name and by UUID.
		run("calnevo reload borders", "stop");
		start();
		run("load late", "load later");
		assertEquals(5, size("late"));
		assertEquals(7, size("later"));
	}
	
	@Test
	void joinedBeforePluginMinusOneCountsKnownPlayers() throws Exception {
		// players.txt in the server folder lists two known players; no one joins, yet -1 makes
		// total_joined 2.
		Files.writeString(dir.resolve("players.txt"), "ann\nben\n");
		write("world_border.yml", "joined_before_plugin: -1\naffected_worlds:\n  world:\n    size: '%total_joined%'\n");
		start();
		run("calnevo reload borders");
		assertEquals(2, size("world"));
	}
	
	@Test
	void reloadWritesMissingFilesAndReadsEditedOnes() throws Exception {
		start();
		run("join alice");
		edit("world_border.yml", "size: ''", "size: '40 + %total_players%'");
		Files.delete(file("config.yml"));
		// Only this line is printed, and the missing config.yml is written again with defaults.
		assertEquals("Reloading configs...\n", run("calnevo reload cfg"));
		assertTrue(Files.exists(file("config.yml")));
		run("calnevo reload borders");
		// 40 + 1 player who joined = 41.
		assertEquals(41, size("world"));
	}
	
	@Test
	void reloadBordersUpdatesNow() throws Exception {
		start();
		// 59999968 is the untouched starting size, because start alone has not applied the nether
		// equation.
		assertEquals(59999968, size("world_nether"));
		assertTrue(run("calnevo reload borders").contains("Reloading world borders..."));
		// No one has joined, so sqrt(63746.375 × 0) / 8 = 0.
		assertEquals(0, size("world_nether"));
	}
	
	@Test
	void debugTogglesBroadcasts() throws Exception {
		start();
		assertEquals("Set debug mode to true\n", run("calnevo debug"));
		// In Java source each backslash is doubled, so the printed line reads //world_nether\\.
		assertTrue(run("calnevo reload borders").contains("//world_nether\\\\\nSize: 0.0\n"));
		assertEquals("Set debug mode to false\n", run("calnevo debug"));
	}
	
	@Test
	void saveWritesTrackedValues() throws Exception {
		start();
		run("join alice", "calnevo save");
		assertTrue(read("saved.json").contains("\"total_players\": 1"));
		// Gson pretty printing puts each array element on its own line, indented four spaces
		// inside the object.
		assertTrue(read("saved.json").contains("\"update_when_loaded\": [\n    \"example_world\"\n  ]"));
	}
	
	@Test
	void resetRestoresTheBorderOfAKnownWorld() throws Exception {
		start();
		run("calnevo reload borders");
		assertEquals("Reset world's world border!\n", run("calnevo reset world"));
		// Reset brings world back from its updated size to the starting 59999968.
		assertEquals(59999968, size("world"));
		assertEquals("World not found.\n", run("calnevo reset nowhere"));
	}
	
	@Test
	void unknownOrMissingActionIsNotFound() throws Exception {
		start();
		// An unknown action and no action at all print the same reply.
		assertEquals("Action not found.\nAction not found.\n", run("calnevo fly", "calnevo"));
	}
	
	@Test
	void tabCompletesActionsWorldsAndReloadTargets() throws Exception {
		start();
		// Worlds are listed in load order.
		assertEquals("[reload, debug, save, reset]\n[world, world_nether, world_the_end]\n[cfg, borders]\n",
				run("tab calnevo ", "tab calnevo reset ", "tab calnevo reload "));
	}
	
	@Test
	void stopSavesAndTheNextStartGoesOn() throws Exception {
		start();
		BukkitRunnable.tick();
		run("join alice", "stop");
		// (?s) lets .* cross lines, and matches() needs the whole file, so shutdown_at with a
		// positive number must be the last line.
		assertTrue(read("config.yml").matches("(?s).*\ninterval: 1\n.*\nshutdown_at: [1-9]\\d*\n"));
		start();
		run("join bob");
		// The interval count of 1 was read back from config.yml, and bob makes two joined players
		// because alice was kept.
		assertEquals(1, Core.inst().getInterval());
		assertEquals(Math.sqrt(63746.375 * 2), size("world"), 1e-9);
	}
	
	@Test
	void nextTimeIsThisWeeksDayOrAWeekOnAndDailyIsDaysOn() throws Exception {
		// A zone where it is now between 12:00 and 14:00, so 10:00 is earlier and 14:00 later today.
		ZoneOffset zone = ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour());
		// For example, at 09:30 UTC the offset is +03:00, so the local time is 12:30.
		LocalDate today = LocalDate.now(zone);
		start();
		// ZoneOffset prints as "+03:00", or as "Z" at offset zero.
		edit("config.yml", "time_zone: .*", "time_zone: '" + zone + "'");
		// DayOfWeek prints its upper-case name, such as MONDAY.
		edit("config.yml", "interval_day_of_week: .*", "interval_day_of_week: " + today.getDayOfWeek());
		// 14:00 today is still ahead, so a weekly run falls today.
		assertEquals(today.atTime(14, 0), nextTime(zone, 7, 14));
		// 10:00 has passed, so the next weekly run is seven days on.
		assertEquals(today.plusDays(7).atTime(10, 0), nextTime(zone, 7, 10));
		// With interval_days 1 the next run is tomorrow at 14:00, even though 14:00 today is still
		// ahead.
		assertEquals(today.plusDays(1).atTime(14, 0), nextTime(zone, 1, 14));
	}
	
	private LocalDateTime nextTime(ZoneOffset zone, int days, int hours) throws IOException {
		edit("config.yml", "interval_days: \\d+", "interval_days: " + days);
		edit("config.yml", "interval_hours: \\d+", "interval_hours: " + hours);
		run("calnevo reload");
		// Called directly with the current time; the due time it stores in Config.V is in epoch
		// milliseconds and is turned here into local time in zone.
		Core.inst().intervalTick(System.currentTimeMillis());
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(Config.V.NEXT_EXECUTION_TIME.getLong()), zone);
	}
}
