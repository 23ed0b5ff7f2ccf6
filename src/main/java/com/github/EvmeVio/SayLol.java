/*
 * Provides the /lol chat command, which broadcasts a random or chosen funny message from the
 * plugin config and lets permitted senders list, add, delete and reload those messages. onCommand
 * reads the first argument, checks permissions and hands off to small helpers. The list under
 * "messages" is read fresh from the config on each call, and list indices serve as the message
 * IDs. One lastTime field holds the shared cooldown: sendMsg sets it after each broadcast, and the
 * random and "id" paths check it before sending.
 */
package com.github.EvmeVio;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SayLol extends JavaPlugin {

	/**
	 * Shown in the enable and disable log lines and by the "about" subcommand.
	 */
	public String version = "3.0";
	/**
	 * Epoch seconds of the last broadcast from any sender; zero lets the first use through at
	 * once.
	 */
	public long lastTime = 0;

	@Override
	public void onEnable() {
		getLogger().info("SayLol " + version + " is enabled!");
		// Defaults must be registered before copyDefaults, so that saveConfig writes any missing
		// keys into the config file.
		makeConfig();
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	@Override
	public void onDisable() {
		getLogger().info("SayLol " + version + " is disabled!");
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (cmd.getName().equalsIgnoreCase("lol")) {

			// Read on every command, so a reload changes the cooldown without a restart.
			int cooldown = getConfig().getInt("cooldown-seconds");

			if (args.length > 0) {

				// If a sender lacks the permission here or in the other gated branches, the test
				// fails and control falls through to later branches, ending in "Unknown command".
				if (args[0].equalsIgnoreCase("reload") && sender.hasPermission("lol.reload"))
					reload(sender);

				else if (args[0].equalsIgnoreCase("about"))
					about(sender);

				else if (args[0].equalsIgnoreCase("help") || args[0].equals("wut"))
					help(sender);

				else if (args[0].equalsIgnoreCase("add") && sender.hasPermission("lol.add")) {

					// "add" with no text after it skips this block and returns true without
					// replying.
					if (args.length > 1) {

						String[] msgArray = new String[args.length - 1];

						for (int i = 1; i < args.length; i++)
							msgArray[i - 1] = args[i];

						String msg = StringUtils.join(msgArray, " ");

						add(sender, msg);
						return true;
					}

				} else if (args[0].equalsIgnoreCase("list") && sender.hasPermission("lol.list"))
					list(sender);

				else if (args[0].equalsIgnoreCase("delete") && sender.hasPermission("lol.delete")) {

					if (args.length == 2) {

						try {
							// A non-numeric argument throws NumberFormatException, which the
							// general catch below reports; range checks happen inside delMessage.
							int id = Integer.parseInt(args[1]);
							delMessage(sender, id);

						} catch (Exception e) {
							sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
							sender.sendMessage(" §aSayLol§f: §c" + args[1] + " is not a number!");
							sender.sendMessage(" §aSayLol§f: §6Try running §b/lol list§6 before!");
						}

					} else {
						sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
						sender.sendMessage(" §aSayLol§f: §cSyntax error! §6Use §b/lol help§6!");
					}

				} else if (args[0].equalsIgnoreCase("id") && sender.hasPermission("lol.id") && sender.hasPermission("lol.use")) {

					// cooldown is shared by all senders and measured in seconds
					if ((System.currentTimeMillis() / 1000) > lastTime + cooldown) {

						// The cooldown is checked before the argument count, so during cooldown
						// even a malformed "id" call gets the cooldown reply.
						if (args.length == 2) {

							try {
								int id = Integer.parseInt(args[1]);
								String msg = ChatColor.translateAlternateColorCodes('&', id(id));
								sendMsg(parseMsg(sender, msg));

							} catch (IndexOutOfBoundsException e) {
								sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
								sender.sendMessage(" §aSayLol§f: §c" + args[1] + " is not a valid ID!");
								sender.sendMessage(" §aSayLol§f: §6Try running §b/lol list§6 before!");
							} catch (Exception e) {
								sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
								sender.sendMessage(" §aSayLol§f: §c" + args[1] + " is not a number!");
								sender.sendMessage(" §aSayLol§f: §6Try running §b/lol list§6 before!");
							}

						} else {
							sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
							sender.sendMessage(" §aSayLol§f: §cSyntax error! §6Use §b/lol help§6!");
						}

					} else {

						long timeLeft = (lastTime + cooldown) - (System.currentTimeMillis() / 1000);
						sender.sendMessage("§cYou can use SayLol again in §a" + timeLeft + " seconds!");
						getLogger().info("Player " + sender.getName() + " failed to run /lol: " + timeLeft + " cooldown seconds left!");
					}

				} else {
					sender.sendMessage(" §aSayLol§f: §6Unknown command! Use §b/lol help§6!");
				}

			} else {

				// A bare /lol without lol.use gets the same reply as an unknown subcommand.
				if (sender.hasPermission("lol.use")) {

					if((System.currentTimeMillis() / 1000) > lastTime + cooldown) {

						String msg = ChatColor.translateAlternateColorCodes('&', getRandomMsg());
						sendMsg(parseMsg(sender, msg));

					} else {

						long timeLeft = (lastTime + cooldown) - (System.currentTimeMillis() / 1000);
						sender.sendMessage("§cYou can use SayLol again in §a" + timeLeft + " seconds!");
						getLogger().info("Player " + sender.getName() + " failed to run /lol: " + timeLeft + " cooldown seconds left!");
					}

				} else {
					sender.sendMessage(" §aSayLol§f: §6Unknown command! Use §b/lol help§6!");
				}
			}
			return true;
		}
		return false;
	}

	private String parseMsg(CommandSender sender, String msg) {
		// The message arrives with its own codes already translated, and this second pass
		// translates any '&' codes in the configured prefix.
		return ChatColor.translateAlternateColorCodes('&', getPrefix(sender) + msg);
	}

	private String getRandomMsg() {
		List<String> messages = getConfig().getStringList("messages");
		int total = messages.size();

		if (total <= 0) return "§4<no messages set>";
		else {
			// Math.random is in [0,1), so the index is 0 to total-1; with 4 messages, 0.99 gives
			// 3.96, which becomes 3.
			int rn = (int) (Math.random() * total);
			return messages.get(rn);
		}
	}

	private String getPrefix(CommandSender sender) {
		// The console has no display name, so its name stands in for it.
		String display = sender instanceof Player ? ((Player) sender).getDisplayName() : sender.getName();
		// %player% takes the login name and %Display% the display name, so a prefix can show
		// either.
		return getConfig().getString("prefix").replace("%player%", sender.getName())
				.replace("%Display%", display);
	}

	private void sendMsg(String msg) {
		// The console always gets the broadcast; players get it only with lol.see.
		getServer().getConsoleSender().sendMessage(msg);
		for (Player each : getServer().getOnlinePlayers())
			if (each.hasPermission("lol.see"))
				each.sendMessage(msg);
		// The cooldown starts only here, after a message has been sent, so failed or refused calls
		// don't reset it.
		lastTime = System.currentTimeMillis() / 1000;
	}

	private void makeConfig() {

		List<String> messages = new ArrayList<String>();
		messages.add("Funny message #1");
		messages.add("Funny message #2");
		messages.add("Funny message #3");
		messages.add("&aYay! &b&lColours :)");

		getConfig().addDefault("prefix", "§a%player% §6lol'd§f: §6");
		getConfig().addDefault("messages", messages);
		getConfig().addDefault("cooldown-seconds", 30);
	}

	private void addMessage(String msg) {
		List<String> all = getConfig().getStringList("messages");
		// The list is changed in memory and then stored back under "messages", since adding to it
		// alone doesn't update the config.
		all.add(msg);
		getConfig().set("messages", all);
		saveConfig();
	}

	private boolean delMessage(CommandSender sender, int id) {

		if (sender.hasPermission("lol.delete")) {

			List<String> all = getConfig().getStringList("messages");

			// IDs are zero-based list indices, the same numbers shown by "list".
			if (id < all.size() && id >= 0) {

				// Removal by index shifts later messages down: deleting 1 from a list of 4 turns
				// old IDs 2 and 3 into 1 and 2.
				all.remove(id);
				getConfig().set("messages", all);
				saveConfig();

				sender.sendMessage(" §6--------- §aSayLol delete§6 ---------");
				sender.sendMessage(" §aSayLol§f: §6message §8#" + id + " §6removed!");
				getLogger().info("Player " + sender.getName() + " removed message #" + id + " from SayLol messages!");
				return true;

			} else {
				sender.sendMessage(" §6--------- §aSayLol error§6 ---------");
				sender.sendMessage(" §aSayLol§f: §c" + id + " is not a valid ID!");
				sender.sendMessage(" §aSayLol§f: §6Try running §b/lol list§6 before!");
			}
		}
		return false;
	}

	private String id(int id) {

		List<String> messages = getConfig().getStringList("messages");
		int total = messages.size();

		// An empty list gives a placeholder; any other out-of-range ID throws from get, and the
		// "id" branch catches it.
		if (total <= 0) return "§4<no messages set>";
		else
			return messages.get(id);

	}

	private void reload(CommandSender sender) {
		// Re-reads the file from disk, then saves so that defaults missing from the file are
		// written back.
		reloadConfig();
		saveConfig();
		sender.sendMessage(" §aSayLol§f: §6Config file succesfully reloaded!");
		getLogger().info("Player " + sender.getName() + " reloaded SayLol config!");
	}

	private void help(CommandSender sender) {
		String lol = " §b/lol ";
		sender.sendMessage(" §6--------- §aSayLol help §6 ---------");
		sender.sendMessage(lol + "  §6Say something funny!");
		sender.sendMessage(lol + "list" + "  §6List the messages");
		sender.sendMessage(lol + "id" + "  §6Tell an exact message");
		sender.sendMessage(lol + "add" + "  §6Add a message");
		sender.sendMessage(lol + "delete" + "  §6Delete a message");
		sender.sendMessage(lol + "reload" + "  §6Reloads the config file.");
		sender.sendMessage(lol + "about" + "  §6Shows some info about this Plugin");
	}

	private void list(CommandSender sender) {

		if (sender.hasPermission("lol.list")) {

			List<String> all = getConfig().getStringList("messages");
			sender.sendMessage(" §6--------- §aSayLol list §6 ---------");

			for (int i = 0; i < all.size(); i++) {
				// Each message's '&' codes are translated so the listing shows colours as they
				// would appear when broadcast.
				sender.sendMessage(" §8[" + i + "]" + " §7§o" + ChatColor.translateAlternateColorCodes('&', all.get(i)));
			}
		}
	}

	private void add(CommandSender sender, String msg) {
		addMessage(msg);
		// addMessage has already saved, so this re-reads the file, taking in the new message along
		// with any edits made on disk.
		reloadConfig();
		saveConfig();
		sender.sendMessage(" §6--------- §aSayLol §6 ---------");
		sender.sendMessage(" §aSayLol§f: §6Message added!");
		getLogger().info("Player " + sender.getName() + " added '" + msg + "' to SayLol messages!");
	}

	private void about(CommandSender sender) {
		sender.sendMessage(" §6-------- §6About §aSayLol §6--------");
		sender.sendMessage(" §aSayLol§b Version " + version);
		sender.sendMessage(" §bMade by Sam Doe, updated by Kim Roe");
	}
}
