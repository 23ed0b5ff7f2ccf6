/*
 * Drives the SayLol plug-in through the stub Bukkit server, which prints every message a sender
 * receives as [name] text on standard output. Each test starts a fresh server on a temporary
 * folder, with a non-op Alice and an op Bob. run dispatches one command line and returns only what
 * that command printed, and read parses config.yml back with SnakeYAML. The cooldown is steered by
 * writing plugin.lastTime, in epoch seconds.
 */
package com.github.EvmeVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

public class SayLolTest {

	/** Bob refused with the full cooldown left, less the second that may have passed. */
	private static final String REFUSED = "\\[Bob\\] §cYou can use SayLol again in §a(29|30) seconds!\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private File config;
	private Server server;
	private SayLol plugin;
	private CommandSender alice, bob;

	@Before
	public void start() throws Exception {
		// Senders print to System.out, so redirecting it into out lets run capture replies, and
		// autoflush writes each line at once.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		config = new File(folder.getRoot(), "plugins/SayLol/config.yml");
		// Constructing the server already enables the plug-in, so the defaults are saved by the
		// time start returns.
		server = new Server(folder.getRoot());
		plugin = (SayLol) server.getPlugin();
		// Join order sets the broadcast order, Alice before Bob, and only Bob is an op.
		alice = server.join("Alice", false);
		bob = server.join("Bob", true);
	}

	private void restart(String yaml) throws Exception {
		// The file is written before the plug-in is enabled again, so these values load and only
		// missing keys such as prefix get defaults.
		Files.write(config.toPath(), yaml.getBytes("UTF-8"));
		start();
	}

	private String run(CommandSender sender, String commandLine) throws Exception {
		out.reset();
		server.dispatch(sender, commandLine);
		return out.toString("UTF-8");
	}

	private String text() throws Exception {
		return new String(Files.readAllBytes(config.toPath()), "UTF-8");
	}

	private Object read(String key) throws Exception {
		return ((Map<?, ?>) new Yaml().load(text())).get(key);
	}

	private List<String> defaultMessages() {
		return Arrays.asList("Funny message #1", "Funny message #2", "Funny message #3", "&aYay! &b&lColours :)");
	}

	@Test
	public void enableWritesTheDefaultsAndKeepsTheFileValues() throws Exception {
		assertEquals("§a%player% §6lol'd§f: §6", read("prefix"));
		assertEquals(defaultMessages(), read("messages"));
		assertEquals(30, read("cooldown-seconds"));
		restart("messages: [hi]\ncooldown-seconds: 5\n");
		assertEquals("§a%player% §6lol'd§f: §6", read("prefix"));
		assertEquals(Arrays.asList("hi"), read("messages"));
		assertEquals(5, read("cooldown-seconds"));
	}

	@Test
	public void lolBroadcastsThenWaitsForTheCooldown() throws Exception {
		restart("prefix: '&a%player% (%Display%): '\nmessages: ['&bhi']\n");
		String said = "§aAlice (Alice): §bhi\n";
		// The console hears it first, then the players in join order; %player% and %Display% both
		// give Alice here.
		assertEquals("[console] " + said + "[Alice] " + said + "[Bob] " + said, run(alice, "/lol"));
		assertTrue(run(bob, "/lol").matches(REFUSED));
		// Zero puts the last use far in the past, so the console's lol, typed without a slash,
		// passes the cooldown.
		plugin.lastTime = 0;
		assertTrue(run(server.getConsoleSender(), "lol").startsWith("[console] §aconsole (console): §bhi\n"));
	}

	@Test
	public void idBroadcastsTheChosenMessage() throws Exception {
		assertTrue(run(bob, "/lol id 3").contains("[Alice] §aBob §6lol'd§f: §6§aYay! §b§lColours :)\n"));
	}

	@Test
	public void addStoresTheWordsJoinedBySpaces() throws Exception {
		assertTrue(run(bob, "/lol add so funny").contains("Message added!"));
		assertEquals("so funny", ((List<?>) read("messages")).get(4));
	}

	@Test
	public void listShowsEachMessageWithItsIndex() throws Exception {
		String list = run(bob, "/lol list");
		assertTrue(list.contains("[Bob]  §8[0] §7§oFunny message #1\n"));
		assertTrue(list.contains("[Bob]  §8[3] §7§o§aYay! §b§lColours :)\n"));
	}

	@Test
	public void deleteRemovesTheMessageAndMovesTheLaterOnesDown() throws Exception {
		assertTrue(run(bob, "/lol delete 1").contains("message §8#1 §6removed!"));
		assertEquals(Arrays.asList("Funny message #1", "Funny message #3", "&aYay! &b&lColours :)"), read("messages"));
	}

	@Test
	public void reloadTakesAnEditOfTheFile() throws Exception {
		Files.write(config.toPath(), text().replace("cooldown-seconds: 30", "cooldown-seconds: 0").getBytes("UTF-8"));
		assertTrue(run(bob, "/lol reload").contains("Config file succesfully reloaded!"));
		// A use one second ago fails the default 30-second cooldown but passes once the reloaded
		// cooldown of 0 applies.
		plugin.lastTime = System.currentTimeMillis() / 1000 - 1;
		assertTrue(run(alice, "/lol").contains("[Alice] §aAlice §6lol'd§f: §6"));
	}

	@Test
	public void helpAndAbout() throws Exception {
		String help = run(alice, "/lol help");
		assertTrue(help.contains("SayLol help"));
		assertEquals(help, run(alice, "/lol wut"));
		assertTrue(run(alice, "/lol about").contains("Version 3.0"));
	}

	@Test
	public void idWaitsForTheCooldown() throws Exception {
		plugin.lastTime = System.currentTimeMillis() / 1000;
		// A last use of now leaves the full cooldown that REFUSED expects.
		assertTrue(run(bob, "/lol id 0").matches(REFUSED));
	}

	@Test
	public void deleteAndIdRefuseBadArguments() throws Exception {
		for (String command : new String[] { "delete", "id" }) {
			assertTrue(run(bob, "/lol " + command + " x").contains("x is not a number!"));
			assertTrue(run(bob, "/lol " + command + " 1 2").contains("Syntax error!"));
		}
		// Four default messages give IDs 0 to 3, and the list stays unchanged after every refusal.
		assertTrue(run(bob, "/lol delete 4").contains("4 is not a valid ID!"));
		assertEquals(defaultMessages(), read("messages"));
	}

	@Test
	public void forbiddenAndUnknownSubCommandsAreUnknown() throws Exception {
		for (String command : new String[] { "reload", "add hi", "list", "delete 0", "id 0" })
			assertEquals("[Alice]  §aSayLol§f: §6Unknown command! Use §b/lol help§6!\n", run(alice, "/lol " + command));
		assertTrue(run(bob, "/lol foo").contains("Unknown command!"));
	}
}
