/*
 * In Bukkit, Server is an interface that the server software implements; this stub is a class that
 * creates plug-ins from class loaders and drives them from typed console lines.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for a Bukkit server: loads the plug-ins in plugins/ and reads console lines.
//   join NAME [op]       that player joins
//   NAME /CMD ARGS...    that player types a command
//   /CMD ARGS...         the console types a command
//   stop                 disables the plug-ins and ends
public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();
	private final File pluginsFolder;
	private final PrintStream out;
	private final CommandSender console;

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		this.console = out::println;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Creates and enables the plug-in whose plugin.yml the loader holds
	public void load(ClassLoader loader) throws ReflectiveOperationException {
		String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
		plugin.init(this, pluginsFolder);
		plugins.add(plugin);
		plugin.setEnabled(true);
	}

	public void stop() {
		plugins.forEach(pluginManager::disablePlugin);
		plugins.clear();
	}

	public void line(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty()) return;
		if (words[0].equals("join") && words.length > 1) {
			Player player = new OnlinePlayer(words[1], words.length > 2 && words[2].equals("op"));
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return;
		}
		CommandSender sender = console;
		if (!words[0].startsWith("/")) {
			sender = players.get(words[0]);
			if (sender == null) {
				out.println("Unknown player: " + words[0]);
				return;
			}
			words = Arrays.copyOfRange(words, 1, words.length);
		}
		String label = words.length > 0 ? words[0].replaceFirst("^/", "") : "";
		for (JavaPlugin plugin : plugins) {
			Map<String, Object> command = plugin.getDescription().getCommands().get(label.toLowerCase());
			if (command != null && plugin.isEnabled()) {
				String[] args = Arrays.copyOfRange(words, 1, words.length);
				if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, args)) {
					sender.sendMessage(("" + command.get("usage")).replace("<command>", label));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command: " + label);
	}

	// An offline-mode player: the UUID comes from the name
	private class OnlinePlayer implements Player {
		private final String name;
		private final boolean op;

		OnlinePlayer(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		public String getDisplayName() {
			return name;
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		// Ops have every permission, others those declared default: true
		public boolean hasPermission(String permission) {
			// Unlike Bukkit, an op here passes even a permission declared default: false, and a
			// player who is not an op never gets one declared default: not op, since only a
			// Boolean true counts.
			return op || plugins.stream().anyMatch(plugin -> Boolean.TRUE.equals(
					plugin.getDescription().getPermissions().getOrDefault(permission, Map.of()).get("default")));
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null && !line.trim().equals("stop");) {
			server.line(line);
		}
		server.stop();
	}
}
