package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for the Bukkit server API: hands events to the registered listeners.
public class PluginManager {
	private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.put(listener, plugin);
	}

	// Disables the plug-in and drops its listeners
	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
		listeners.values().removeIf(plugin::equals);
	}

	// Runs each @EventHandler method whose parameter takes the event
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Listener listener : listeners.keySet()) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					// A listener's exception propagates; Bukkit logs it and carries on.
					method.invoke(listener, event);
				}
			}
		}
	}
}
