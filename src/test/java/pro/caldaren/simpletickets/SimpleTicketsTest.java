/*
 * Drives the SimpleTickets plug-in end to end. start builds a Server rooted at the temporary
 * folder and enables the plug-in named by plugin.yml on the test class path. type feeds console
 * lines and returns only what they printed. tickets rereads SimpleTickets/tickets.yml, so
 * assertions check the saved file rather than the plug-in's memory. Tests that restart call
 * server.stop before start, so the old plug-in is disabled and its listeners are dropped before a
 * new server loads it again.
 */
package pro.caldaren.simpletickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each test enables the plug-in on a stand-in server, joins players and types console lines.
public class SimpleTicketsTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so every test starts
	 * with no config.yml and no tickets.yml.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();
	/**
	 * Every sender prints into this one buffer, and each player's lines carry the name in
	 * brackets.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private void start() throws Exception {
		// Autoflush makes each println land in out at once, and UTF-8 must match the decoding in
		// type or the section signs of colour codes would not compare.
		server = new Server(plugins.getRoot(), new PrintStream(out, true, StandardCharsets.UTF_8));
		// The test class loader already sees plugin.yml and the plug-in's classes, so no jar is
		// needed.
		server.load(getClass().getClassLoader());
	}

	// Types the lines and returns what the server printed
	private String type(String... lines) throws Exception {
		// Clearing first keeps earlier output out of the result, which the tests that expect an
		// empty string rely on.
		out.reset();
		// Lines run in order, so a join must come before that player's commands; a name that has
		// not joined prints Unknown player instead.
		for (String line : lines) server.line(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	private File dataFile(String name) {
		// The server names the data folder after plugin.yml's name, which these paths expect to be
		// SimpleTickets.
		return new File(plugins.getRoot(), "SimpleTickets/" + name);
	}

	private YamlConfiguration tickets() throws Exception {
		YamlConfiguration tickets = new YamlConfiguration();
		// The file is read again on each call and fails if the plug-in has not yet written
		// tickets.yml.
		tickets.load(dataFile("tickets.yml"));
		return tickets;
	}

	@Test
	public void enableWritesDefaultsKeepsEditsAndLogs() throws Exception {
		List<String> log = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { log.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		// The plug-in's enable and disable lines are expected on the logger named Minecraft, and
		// the handler keeps only their message text.
		Logger.getLogger("Minecraft").addHandler(handler);
		start();
		// Enabling alone must write tickets.yml with the counter at 0.
		assertEquals(0, tickets().getInt("TicketNumber"));
		type("join alice", "alice /st create lost sword");
		File config = dataFile("config.yml");
		// The message is edited in the saved config.yml, so the restart shows that enabling keeps
		// an existing config.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("&aTicket created.", "Edited!"));
		// stop disables the plug-in, which logs the disabled line between the two enabled ones.
		server.stop();
		start();
		// alice joins again because the new server has no players, and ticket 2 shows the counter
		// was reloaded rather than started at 1 again.
		String said = type("join alice", "alice /st create again", "alice /st list");
		// The handler is removed before the assertions, so a failure cannot leave it on the shared
		// logger.
		Logger.getLogger("Minecraft").removeHandler(handler);
		assertTrue(said, said.contains("Edited!") && said.contains("Your open tickets: 1, 2"));
		assertEquals(List.of("SimpleTickets has been enabled (v1.0)", "SimpleTickets has been disabled (v1.0)",
				"SimpleTickets has been enabled (v1.0)"), log);
		// A tickets file that fails to load is not saved over
		server.stop();
		Files.writeString(dataFile("tickets.yml").toPath(), "Tickets: [broken");
		start();
		type("join alice", "alice /st create lost");
		// The file is unchanged byte for byte, so a create after a failed load must not write
		// tickets.yml.
		assertEquals("Tickets: [broken", Files.readString(dataFile("tickets.yml").toPath()));
	}

	@Test
	public void createSavesTheTicket() throws Exception {
		start();
		// Server.line splits on runs of whitespace, so "my  house   burned" reaches the plug-in as
		// the three words my, house and burned, which are stored joined by single spaces.
		assertTrue(type("join alice", "alice /st create my  house   burned").contains("Ticket created."));
		YamlConfiguration tickets = tickets();
		assertEquals(1, tickets.getInt("TicketNumber"));
		// This is the offline-mode UUID the server gives a player: the MD5 name UUID of
		// OfflinePlayer: followed by the name.
		assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8)).toString(),
				tickets.getString("Tickets.1.UUID"));
		assertEquals("alice", tickets.getString("Tickets.1.PlayerName"));
		// Only the shape is checked: two-digit fields, a four-digit year and then hh:mm:ss.
		assertTrue(tickets.getString("Tickets.1.DateCreated").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		// The value is compared as text, so both a boolean false and the string false pass,
		// because getString uses toString.
		assertEquals("false", tickets.getString("Tickets.1.Viewed"));
		assertEquals("my house burned", tickets.getString("Tickets.1.Description"));
	}

	@Test
	public void listShowsOwnTicketsOrNone() throws Exception {
		start();
		assertTrue(type("join bob", "bob /st list").contains("You have no open tickets."));
		type("join alice", "alice /st create a", "bob /st create b", "alice /st create c");
		// Bob's ticket 2 is left out, and the trailing newline proves that no id follows 3.
		assertTrue(type("alice /st list").contains("Your open tickets: 1, 3\n"));
	}

	@Test
	public void alistShowsEveryTicketOrNone() throws Exception {
		start();
		assertTrue(type("join admin op", "admin /st alist").contains("There are no open tickets."));
		// An op can create and delete tickets, so after deleting 1 the admin list holds only 2.
		type("join alice", "alice /st create a", "admin /st create b", "admin /st adelete 1");
		assertTrue(type("admin /st alist").contains("Open tickets: 2\n"));
	}

	@Test
	public void viewShowsOnlyOwnTicket() throws Exception {
		start();
		type("join alice", "join bob", "alice /st create broken door");
		String said = type("alice /st view 1");
		// The view must be exactly six lines, so adding or dropping a field breaks this test.
		assertEquals(6, said.split("\n").length);
		assertTrue(said, said.contains("Id: 1") && said.contains("Viewed: false") && said.contains("Description: broken door"));
		// A player viewing another player's ticket gets an ownership refusal, while delete reports
		// the same case as a ticket that does not exist.
		assertTrue(type("bob /st view 1").contains("That ticket is not yours."));
	}

	@Test
	public void aviewShowsAnyTicketAndMarksItViewed() throws Exception {
		start();
		type("join alice", "join admin op", "alice /st create broken door");
		String said = type("admin /st aview 1");
		assertTrue(said, said.contains("Player: alice") && said.contains("Description: broken door"));
		// aview writes Viewed as true to the file, and the owner's own view then shows it.
		assertEquals("true", tickets().getString("Tickets.1.Viewed"));
		assertTrue(type("alice /st view 1").contains("Viewed: true"));
		assertTrue(type("admin /st aview 2").contains("That ticket does not exist."));
	}

	@Test
	public void deleteTakesOnlyOwnTicket() throws Exception {
		start();
		type("join alice", "join bob", "alice /st create a");
		// A delete by someone other than the owner leaves the ticket in the file.
		assertTrue(type("bob /st delete 1").contains("That ticket does not exist."));
		assertTrue(tickets().contains("Tickets.1"));
		assertTrue(type("alice /st delete 1").contains("Ticket deleted."));
		assertFalse(tickets().contains("Tickets.1"));
	}

	@Test
	public void adeleteTakesAnyTicket() throws Exception {
		start();
		type("join alice", "join admin op", "alice /st create a");
		assertTrue(type("admin /st adelete 2").contains("That ticket does not exist."));
		assertTrue(type("admin /st adelete 1").contains("Ticket deleted."));
		assertFalse(tickets().contains("Tickets.1"));
	}

	@Test
	public void adeleteallEmptiesAndResetsTheCounter() throws Exception {
		start();
		type("join admin op", "admin /st create a", "admin /st create b");
		assertTrue(type("admin /st adeleteall").contains("All tickets deleted."));
		assertEquals(0, tickets().getInt("TicketNumber"));
		assertFalse(tickets().contains("Tickets.1") || tickets().contains("Tickets.2"));
	}

	@Test
	public void joinTellsAdminsOfOpenTickets() throws Exception {
		start();
		// An op who joins while no tickets exist still gets a message, tagged in gold and then
		// reset to white.
		assertTrue(type("join admin op").contains("[admin] §6[Tickets]§f There are no open tickets."));
		type("join alice", "alice /st create a", "alice /st create b", "alice /st create c", "alice /st delete 2");
		// With ticket 2 deleted, the join message lists the ids that remain rather than a count.
		assertTrue(type("join admin op").contains("Open tickets: 1, 3\n"));
		// A player who is not an op gets no join message at all.
		assertEquals("", type("join bob"));
		File config = dataFile("config.yml");
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("AdminJoinMessage: true", "AdminJoinMessage: false"));
		server.stop();
		start();
		// After the restart the edited config is in force, and an op's join prints nothing.
		assertEquals("", type("join admin op"));
	}

	@Test
	public void helpListsTheCommands() throws Exception {
		start();
		String said = type("join alice", "alice /st help");
		// The help header must follow the sender prefix directly, so nothing may be printed before
		// it.
		assertTrue(said, said.startsWith("[alice] §6SimpleTicketsHelp:\n") && said.contains("/st adeleteall §f- Deletes all tickets"));
	}

	@Test
	public void refusalsAndUsage() throws Exception {
		start();
		type("join alice");
		assertEquals("[alice] §cYou do not have permission!\n", type("alice /st alist"));
		// For a player who is not an op, an unknown subcommand gets the same refusal as the admin
		// ones.
		assertEquals("[alice] §cYou do not have permission!\n", type("alice /st frobnicate 1"));
		assertEquals("[alice] /st help\n", type("alice /st"));
		// The console sender prints with no name prefix.
		assertEquals("/st help\n", type("/st list"));
	}
}
