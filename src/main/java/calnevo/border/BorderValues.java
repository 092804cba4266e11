/*
 * Holds one world's border settings as expression strings and applies them to that world's border.
 * accept evaluates each non-null field through evaluate, which fills the player-count placeholders
 * in format and hands the text to Core.evaluate, then sets the matching border property; a null
 * field leaves that property as it is.
 */
package calnevo.border;

import java.util.Arrays;

import calnevo.Core;
import calnevo.config.BorderConfig;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.codehaus.plexus.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record BorderValues(
	String size,
	String damageAmount,
	String damageBuffer,
	String warningDistance,
	String warningTime,
	String x,
	String z,
	String growthTime)
{
	/**
	 * The center changes only when both x and z are set; otherwise null comes back and accept
	 * leaves the center alone.
	 */
	public double @Nullable[] center(int totalPlayers) {
		if (x != null && z != null) {
			return new double[]{
					evaluate(x, totalPlayers),
					evaluate(z, totalPlayers)
			};
		}
		return null;
	}
	
	/**
	 * Example: with 12 tracked players and JOINED_BEFORE_PLUGIN 30, "%total_joined%/2" becomes
	 * "42/2". Null or blank text comes back unchanged, which Core.evaluate turns into 0.
	 */
	public String format(@Nullable String s, int totalPlayers) {
		if (s == null || s.isBlank()) return s;
		
		s = StringUtils.replace(s, "%total_players%", String.valueOf(totalPlayers));
		s = StringUtils.replace(s, "%joined_before%", String.valueOf(BorderConfig.V.JOINED_BEFORE_PLUGIN.getInt()));
		s = StringUtils.replace(s, "%total_joined%", String.valueOf(totalPlayers + BorderConfig.V.JOINED_BEFORE_PLUGIN.getInt()));
		return s;
	}
	
	public double evaluate(@Nullable String s, int totalPlayers) {
		return Core.evaluate(format(s, totalPlayers));
	}
	
	/**
	 * Applies center, damage, warnings and then size, with debug output framed by the world name.
	 */
	public void accept(@NotNull World world, int totalPlayers) {
		boolean debug = BorderConfig.V.DEBUG.getBoolean();
		if (debug) {
			Bukkit.broadcast(Component.text("//" + world.getName() + "\\\\", NamedTextColor.YELLOW));
		}
		WorldBorder border = world.getWorldBorder();
		
		double[] center = center(totalPlayers);
		if (center != null) {
			border.setCenter(center[0], center[1]);
			if (debug) Bukkit.broadcast(Component.text("Center: " + Arrays.toString(center)));
		}
		
		if (damageAmount != null) {
			double value = evaluate(damageAmount, totalPlayers);
			border.setDamageAmount(value);
			if (debug) Bukkit.broadcast(Component.text("Damage Amount: " + value));
		}
		
		if (damageBuffer != null) {
			double value = evaluate(damageBuffer, totalPlayers);
			border.setDamageBuffer(value);
			if (debug) Bukkit.broadcast(Component.text("Damage Buffer: " + value));
		}
		
		if (warningDistance != null) {
			double value = evaluate(warningDistance, totalPlayers);
			// The int cast truncates toward zero, so 5.9 becomes 5; warning time below is cut the
			// same way, and debug shows both values.
			border.setWarningDistance((int) value);
			if (debug) {
				Bukkit.broadcast(Component.text("Warning Distance: " + value));
				Bukkit.broadcast(Component.text("Warning Distance (ACTUAL): " + (int) value));
			}
		}
		
		if (warningTime != null) {
			double value = evaluate(warningTime, totalPlayers);
			border.setWarningTime((int) value);
			if (debug) {
				Bukkit.broadcast(Component.text("Warning Time: " + value));
				Bukkit.broadcast(Component.text("Warning Time (ACTUAL): " + (int) value));
			}
		}
		
		if (size != null) {
			double value = evaluate(size, totalPlayers);
			if (debug) {
				Bukkit.broadcast(Component.text("Size: " + value));
			}
			
			// With a growth time the border moves to the new size over that many seconds,
			// truncated to a whole number; without one it changes at once. A growth time with no
			// size is ignored.
			if (growthTime != null) {
				double gr = evaluate(growthTime, totalPlayers);
				border.setSize(value, (long) gr);
				if (debug) {
					Bukkit.broadcast(Component.text("Growth Time: " + gr));
					Bukkit.broadcast(Component.text("Growth Time (ACTUAL): " + (long) gr));
				}
			} else {
				border.setSize(value);
			}
		}
		
		if (debug) {
			Bukkit.broadcast(Component.text("\\\\" + world.getName() + "//", NamedTextColor.YELLOW));
		}
	}
}
