package pro.caldaren.simpletickets;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class SimpleTicketsListener implements Listener {
    public SimpleTickets plugin;
	    
	public SimpleTicketsListener(SimpleTickets instance) {
		plugin = instance;
	}
	
	@EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
		// If config allows for join messages and user has permission, then print
		if(plugin.getConfigs().getBoolean("Config.AdminJoinMessage") && e.getPlayer().hasPermission("simpletickets.adminjoinmessage")) {
			// For loop to search for any listed tickets
			String bufferMessage = "";
			// Lists all existing ticket ids on join, built the same way as alist; gaps left by
			// deletes are skipped by the contains check.
			for(int i = 1; i <= plugin.getTickets().getInt("TicketNumber"); i++) {
				// If statement, check if ticket actually exists
				if(plugin.getTickets().contains("Tickets." + Integer.toString(i))) {
					// Add it to the list
					bufferMessage = bufferMessage + i + ", ";
				} 					
            }	
			
			// If there are any tickets
			if(bufferMessage.length() > 0) {
				// Remove the excess comma and trim
				bufferMessage = bufferMessage.substring(0, bufferMessage.length() - 2);
			     				        
			    // Send the list of tickets
			    plugin.sendPlayerMessage("Messages.AdminJoinMessage", e.getPlayer(), bufferMessage);
			}
			// There are no tickets
			else {
				// Send message, nothing is listed
			    plugin.sendPlayerMessage("Messages.NoListedTickets", e.getPlayer());
			}
		}
    }
	
}
