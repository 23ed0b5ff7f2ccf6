// Stand-in for the Bukkit server, which no registry serves: it loads the plug-in that plugin.yml
// names, runs the command lines typed for its console and players, and prints what they receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final Map<String, Object> description;
	private final JavaPlugin plugin;
	private final Sender console = new Sender("console", true);
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	private class Sender implements CommandSender {

		private final String name;
		private final boolean op;

		Sender(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message);
		}

		/**
		 * The console has every permission; a player has what the permission's default in
		 * plugin.yml gives, and an undeclared permission only as an op.
		 */
		public boolean hasPermission(String name) {
			Map<?, ?> permission = (Map<?, ?>) ((Map<?, ?>) description.get("permissions")).get(name);
			String value = permission == null ? "op" : String.valueOf(permission.get("default"));
			// The console passes every check here; in Bukkit it counts as an op, so a permission
			// defaulting to not op is refused to it.
			return this == console || value.equals("true") || value.equals(op ? "op" : "not op");
		}

		public String getName() {
			return name;
		}
	}

	private class OnlinePlayer extends Sender implements Player {

		OnlinePlayer(String name, boolean op) {
			super(name, op);
		}

		public String getDisplayName() {
			return getName();
		}
	}

	/**
	 * Loads and enables the plug-in that plugin.yml names, with its files under folder.
	 */
	public Server(File folder) throws Exception {
		description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, (String) description.get("name"), folder);
		plugin.onEnable();
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player join(String name, boolean op) {
		Player player = new OnlinePlayer(name, op);
		players.put(name, player);
		return player;
	}

	/**
	 * Runs a command line, with or without its leading /, as typed by sender.
	 */
	public void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		// Only the names under commands match; Bukkit also accepts their aliases.
		if (!((Map<?, ?>) description.get("commands")).containsKey(label.toLowerCase())) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			// The returned boolean is ignored; on false, Bukkit would send the command's usage
			// text from plugin.yml.
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
		} catch (Exception e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			plugin.getLogger().log(Level.SEVERE, "Could not run '" + commandLine + "' for " + sender.getName(), e);
		}
	}

	/**
	 * Each argument is a player online from the start, op:NAME an op; each line of standard input
	 * is SENDER COMMAND ARGS..., where SENDER is console or a player's name.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		for (String arg : args)
			server.join(arg.replaceFirst("^op:", ""), arg.startsWith("op:"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.trim().split(" +", 2);
			CommandSender sender = parts[0].equals("console") ? server.console : server.players.get(parts[0]);
			if (sender == null)
				System.out.println("No player " + parts[0] + " is online");
			else
				server.dispatch(sender, parts.length > 1 ? parts[1] : "");
		}
		server.plugin.onDisable();
	}
}
