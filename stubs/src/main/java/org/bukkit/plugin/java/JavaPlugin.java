package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

// Stand-in for the Bukkit server API: the base of a plug-in's main class.
public abstract class JavaPlugin {
	private final PluginDescriptionFile description = new PluginDescriptionFile(resource("plugin.yml"));
	private Server server;
	private File dataFolder;
	private boolean enabled;

	// Called by the server once it has created the plug-in
	public void init(Server server, File pluginsFolder) {
		this.server = server;
		this.dataFolder = new File(pluginsFolder, description.getName());
	}

	private InputStream resource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	// Copies a resource of the plug-in's jar into the data folder
	public void saveResource(String resourcePath, boolean replace) {
		File file = new File(dataFolder, resourcePath);
		// Bukkit also logs a warning when the file exists.
		if (file.exists() && !replace) return;
		dataFolder.mkdirs();
		try (InputStream in = resource(resourcePath)) {
			// A missing resource throws NullPointerException; Bukkit throws
			// IllegalArgumentException.
			Files.write(file.toPath(), in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	// Called by the server and its plug-in manager: runs onEnable or onDisable on a change
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable(); else onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
