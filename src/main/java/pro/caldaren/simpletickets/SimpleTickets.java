package pro.caldaren.simpletickets;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleTickets extends JavaPlugin {
	// Load Plugin Vars
	private PluginDescriptionFile pdfFile = this.getDescription();	
	private Logger logger = Logger.getLogger("Minecraft");
 	
	// Ticket and config files, set on enable
	private File ticketsFile = null;
	private File configFile = null;
	
	// Loaded YMLs
	public YamlConfiguration tickets = new YamlConfiguration();
	public YamlConfiguration messages = new YamlConfiguration();
	
	public void onEnable(){
		// Set ticketFile and configFile
		ticketsFile = new File(this.getDataFolder(), "tickets.yml");
		configFile = new File(this.getDataFolder(), "config.yml");
		
		// Check for tickets.yml and config.yml or create them
		makeDirectory();
		
		// Load configs
		loadYmls();
		if(!this.isEnabled()) return;
		
		// Register Events for Listener
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(new SimpleTicketsListener(this), this);
 
		// Enable message
		logger.info(pdfFile.getName() + " has been enabled" + " (v" + pdfFile.getVersion() + ")");
	}
	
	// Unload protocol
	public void onDisable(){
		// Disable message 
		logger.info(pdfFile.getName() + " has been disabled" + " (v" + pdfFile.getVersion() + ")");
	}

	private void makeDirectory() {
		// saveResource with false leaves an existing file alone, so the checks only avoid the
		// call; user edits survive restarts.
		if(!ticketsFile.exists()) saveResource("tickets.yml", false);
		if(!configFile.exists()) saveResource("config.yml", false);
	}
 
	// Load the tickets and config YML files
	private void loadYmls() {
		try
		{
			// If either file fails to load, the error is printed and the plugin is disabled, so no
			// message is read from an empty config and no save writes over the tickets.
			tickets.load(ticketsFile);
			messages.load(configFile);
		}
		catch (Exception e)
		{
			System.out.println(e);
			this.getServer().getPluginManager().disablePlugin(this);
		}
	}
 
    // Gets Tickets file
	public YamlConfiguration getTickets()
	{
		return tickets;
	}
	
    // Gets Config file
	public YamlConfiguration getConfigs()
	{
		return messages;
	}
	
	// Saves Tickets
	public void saveTickets() {
		try {
			tickets.save(ticketsFile);
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	// Saves Config
	public void saveConfigs() {
		try {
			messages.save(configFile);
		} catch (IOException e) {	
			System.out.println(e);
		}
	}
	
	// Method to check message and add added message
	private String checkMessage(String message, String addedMessage){
		// Only replace if the placeholder is present
		if(message.contains("%msg")){
			// Replace string and return new message
			return message.replace("%msg", "" + addedMessage);
		}
		
		// No placeholder, message unchanged
		return message;
	}
	
	public void sendPlayerMessage(String which, Player player, String addedMessage) {
		// The prefix and the chosen message are read from config.yml on each send, and '&' codes
		// become colour codes.
		String prefix = ChatColor.translateAlternateColorCodes('&',this.getConfigs().getString("Messages.SimpleTicketsPrefix"));
		String message = ChatColor.translateAlternateColorCodes('&', this.getConfigs().getString(which));
		
		// Send player message
		player.sendMessage(prefix + " " + checkMessage(message, addedMessage));
	}
	
	public void sendPlayerMessage(String which, Player player) {
		String prefix = ChatColor.translateAlternateColorCodes('&',this.getConfigs().getString("Messages.SimpleTicketsPrefix"));
		String message = ChatColor.translateAlternateColorCodes('&', this.getConfigs().getString(which));
		
		// Send player message
		player.sendMessage(prefix + " " + message);	
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String args[]) {
		// Only players can use these commands
		if (!(sender instanceof Player)) {
			// Returning false lets the server print the command's usage to a non-player sender.
			return false;
		}
		
		// Declares player
		Player player = (Player) sender;
		
		// Get UUID of player
		UUID playerUUID = player.getUniqueId();
		String playerName = player.getDisplayName();
		
		// Only handle the st command from players
		if (cmd.getName().equalsIgnoreCase("st") && sender instanceof Player) {
			
			// Subcommands without further arguments
			if(args.length == 1) {
				// Prints the help list
				if(args[0].equalsIgnoreCase("help") && player.hasPermission("simpletickets.help")) {
					// Prints the help list and returns true
					player.sendMessage(ChatColor.GOLD + "SimpleTicketsHelp:\n" + ChatColor.GOLD + 
							"/st list " + ChatColor.WHITE + "- Lists all the user's tickets\n" + ChatColor.GOLD +
							"/st alist " + ChatColor.WHITE + "- Lists all tickets\n" + ChatColor.GOLD + 
							"/st view <id> " + ChatColor.WHITE + "- Views selected ticket\n" + ChatColor.GOLD +
							"/st aview <id>" + ChatColor.WHITE + "- Views selected ticket in Admin view\n" + ChatColor.GOLD + 
							"/st create <desc> " + ChatColor.WHITE + "- Creates a ticket\n" + ChatColor.GOLD + 
							"/st delete <id> " + ChatColor.WHITE + "- Deletes selected user ticket\n" + ChatColor.GOLD + 
							"/st adelete <id> " + ChatColor.WHITE + "- Deletes selected ticket\n" + ChatColor.GOLD +
							"/st adeleteall " + ChatColor.WHITE + "- Deletes all tickets");		
					return true;
				}
				
				// Lists ALL the tickets where the UUID matches
				if(args[0].equalsIgnoreCase("list") && player.hasPermission("simpletickets.list")) {
					// New array and declare vars
					List<String> ticketid = new ArrayList<String>();
					
					// For loop to go through all tickets
					for(int i = 1; i <= this.getTickets().getInt("TicketNumber"); i++) {
						// If statement, check if ticket has the same UUID
						if(playerUUID.toString().equals(this.getTickets().getString("Tickets." + Integer.toString(i) + ".UUID"))) {
							// Add it to the list
							ticketid.add(Integer.toString(i));
						}					
		            }	
					
					// Message listing the ticket ids
					String bufferMessage = "";
					if(ticketid.size() > 0) {				
				        // For loop to print out the list
						for (int i = 0; i < ticketid.size(); i++) {
							// Merge up
							bufferMessage = bufferMessage + ticketid.get(i) + ", ";
						}
						
						// Remove the excess comma and trim
						bufferMessage = bufferMessage.substring(0, bufferMessage.length() - 2);
				     				        
				        // Send message and return true, the list of tickets is printed
				        sendPlayerMessage("Messages.CurrentlyOpenUserTickets", player, bufferMessage);
				        return true;
					}
					else {

						// Send message and return true, the user has no tickets
						sendPlayerMessage("Messages.NoListedUserTickets", player);
				        return true;
					}					
				}
				
				// Lists all the tickets, admin command
				if(args[0].equalsIgnoreCase("alist") && player.hasPermission("simpletickets.alist")) {
					// Merge message
					String bufferMessage = "";
					
					// Add tickets to the list
					for(int i = 1; i <= this.getTickets().getInt("TicketNumber"); i++) {
						// If statement, check if ticket actually exists
						if(this.getTickets().contains("Tickets." + i)) {
							// Add it to the list
							bufferMessage = bufferMessage + i + ", ";
						} 					
		            }
					
					// If there are any tickets
					if(bufferMessage.length() > 0) {
						// Remove the excess comma and trim
						bufferMessage = bufferMessage.substring(0, bufferMessage.length() - 2);
				     				        
				        // Send message and return true, the list of tickets is printed
				        sendPlayerMessage("Messages.CurrentlyOpenTickets", player, bufferMessage);
				        return true;
					}
					
					// There are no tickets
					else {
						// Send message and return true, nothing is listed
						sendPlayerMessage("Messages.NoListedTickets", player);
				        return true;
					}
					
				}
				
				// Deletes all tickets, admin command
				if(args[0].equalsIgnoreCase("adeleteall") && player.hasPermission("simpletickets.adeleteall")) {
					// For loop to start deleting all the tickets
					for(int i = 1; i <= this.getTickets().getInt("TicketNumber"); i++) {
						// If statement, check if ticket actually exists
						if(this.getTickets().contains("Tickets." + i)) {
							// Delete ticket
							this.getTickets().set("Tickets." + i, null);
						} 					
		            }	
					
					// Sets initial ticket number
					this.getTickets().set("TicketNumber", 0);
					
					// Save tickets file
					this.saveTickets();
					
					// Send message and return true
					sendPlayerMessage("Messages.DeletedAllTickets", player);
					return true;			
				}
				
				// Unknown subcommand or missing permission
				else {
					// Sender has no permission!
					player.sendMessage(ChatColor.RED + "You do not have permission!");
					return true;
				}				
			}
			
			// Commands with arguments
			else if(args.length > 1) {	
				
				// Command to create a ticket
				if(args[0].equalsIgnoreCase("create") && player.hasPermission("simpletickets.create")) {
					// Get current ticket number
					int ticketNumber = this.getTickets().getInt("TicketNumber");
					
					// Increment ticket number
					ticketNumber++;
					
					// Ticket boolean values
					boolean viewed = false;
					
					// Get ticket message into a string
					String ticketMessage = "";
					// Joins every argument after the subcommand with single spaces, so the
					// description keeps its words but loses any extra spacing the player typed.
					for(int i = 1; i <= args.length - 1; i++) {
						ticketMessage = ticketMessage + args[i] + " ";
					}
					
					// Trim extra space
					ticketMessage = ticketMessage.substring(0, ticketMessage.length() - 1);
					
					// Get time/date
					Date now = new Date();
					// Dates are stored as formatted text in the server's local time, so they
					// cannot be sorted or compared as dates.
					SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					    
					// Set the YAML file
					this.getTickets().set("TicketNumber", ticketNumber);
					this.getTickets().set("Tickets." + ticketNumber + ".UUID", playerUUID.toString());
					this.getTickets().set("Tickets." + ticketNumber + ".PlayerName", playerName);
					this.getTickets().set("Tickets." + ticketNumber + ".DateCreated", format.format(now));
					this.getTickets().set("Tickets." + ticketNumber + ".Viewed", viewed);
					this.getTickets().set("Tickets." + ticketNumber + ".Description", ticketMessage);
					
					// Save tickets file
					this.saveTickets();
					
					// Send message and return true, ticket is created
			        sendPlayerMessage("Messages.CreatedTicket", player);
			        return true;
				}
				
				// View the ticket, done to view player info
				if(args[0].equalsIgnoreCase("view") && player.hasPermission("simpletickets.view")) {
					// If the UUID doesn't match the ticket, just quit
					if(!playerUUID.toString().equals(this.getTickets().getString("Tickets." + args[1] + ".UUID"))) {
						// Send error message and return true, not a ticket player has access to
						sendPlayerMessage("Messages.TicketNotByUser", player);
				        return true;
					}		
													
					// Sends message in several parts
					sendPlayerMessage("Messages.View1", player);
					sendPlayerMessage("Messages.View2", player, args[1]);
					sendPlayerMessage("Messages.View3", player, this.getTickets().getString("Tickets." + args[1] + ".DateCreated"));
					sendPlayerMessage("Messages.View4", player, this.getTickets().getString("Tickets." + args[1] + ".Viewed"));
					sendPlayerMessage("Messages.View5", player, this.getTickets().getString("Tickets." + args[1] + ".Description"));
					sendPlayerMessage("Messages.View6", player);
				
			        return true;				
				}
				
				// View the ticket, admin will get names
				if(args[0].equalsIgnoreCase("aview") && player.hasPermission("simpletickets.aview")) {					
					// If the ticket number is incorrect or does not exist
					if(!this.getTickets().contains("Tickets." + args[1])) {
						// Send error message and return true, the ticket does not exist
						sendPlayerMessage("Messages.TicketNotExist", player);
						return true;			
					}	
													
					// Sends message in several parts
					sendPlayerMessage("Messages.AView1", player);
					sendPlayerMessage("Messages.AView2", player, args[1]);
					sendPlayerMessage("Messages.AView3", player, this.getTickets().getString("Tickets." + args[1] + ".PlayerName"));
					sendPlayerMessage("Messages.AView4", player, this.getTickets().getString("Tickets." + args[1] + ".DateCreated"));
					sendPlayerMessage("Messages.AView5", player, this.getTickets().getString("Tickets." + args[1] + ".Description"));
					sendPlayerMessage("Messages.AView6", player);
			
					// Set ticket viewed
					this.getTickets().set("Tickets." + args[1] + ".Viewed","true");
					
					// Save tickets file
					this.saveTickets();
					
			        return true;				
				}
							
				// Deletes the ticket, done by user
				if(args[0].equalsIgnoreCase("delete") && player.hasPermission("simpletickets.delete")) {
					// If the UUID doesn't match the ticket, just quit
					if(!playerUUID.toString().equals(this.getTickets().getString("Tickets." + args[1] + ".UUID"))) {
						// Send error message and return true, not a ticket player has access to
						sendPlayerMessage("Messages.TicketNotExist", player);
						return true;			
					}
					
					// Delete the ticket
					this.getTickets().set("Tickets." + args[1], null);
					
					// Save tickets file
					this.saveTickets();
					
					// Send message and return true, ticket is deleted
			        sendPlayerMessage("Messages.DeletedTicket", player);
			        return true;			
				}				
				
				// Deletes the ticket, admin version
				if(args[0].equalsIgnoreCase("adelete") && player.hasPermission("simpletickets.adelete")) {
					// If the ticket number is incorrect or does not exist
					if(!this.getTickets().contains("Tickets." + args[1])) {
						// Send error message and return true, the ticket does not exist
						sendPlayerMessage("Messages.TicketNotExist", player);
						return true;			
					}
					
					// Delete the ticket
					this.getTickets().set("Tickets." + args[1], null);
					
					// Save tickets file
					this.saveTickets();
					 
					// Send message and return true, ticket is deleted
			        sendPlayerMessage("Messages.DeletedTicket", player);
			        return true;			
				}	
				
				// Unknown subcommand or missing permission
				else {
					// Sender has no permission!
					player.sendMessage(ChatColor.RED + "You do not have permission!");
					return true;
				}							
			}			
		}
		
		// Not handled: other command or no subcommand given
		return false;
	}
	
}
