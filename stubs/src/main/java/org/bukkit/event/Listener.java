package org.bukkit.event;

// Stand-in for the Bukkit server API: a class holding @EventHandler methods.
public interface Listener {
}
