package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// Stand-in for the Bukkit server API: what a plug-in's plugin.yml says.
public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(InputStream stream) {
		// Missing name, version or main is not rejected, unlike Bukkit.
		yml = new Yaml().load(stream);
	}

	public String getName() {
		return (String) yml.get("name");
	}

	public String getVersion() {
		return "" + yml.get("version");
	}

	public String getMain() {
		return (String) yml.get("main");
	}

	// Each command's or permission's entries, by its name
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getPermissions() {
		return (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
	}
}
