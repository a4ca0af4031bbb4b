package org.bukkit.command;

// Stand-in for the Bukkit server API: the console or a player.
public interface CommandSender {
	/**
	 * Bukkit's CommandSender also has getName and permission checks.
	 */
	void sendMessage(String message);
}
