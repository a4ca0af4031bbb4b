package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

// Stand-in for the Bukkit server API: a player who has joined.
public interface Player extends CommandSender {
	UUID getUniqueId();

	String getDisplayName();

	/**
	 * In Bukkit this comes from Permissible, shared with the console.
	 */
	boolean hasPermission(String name);
}
