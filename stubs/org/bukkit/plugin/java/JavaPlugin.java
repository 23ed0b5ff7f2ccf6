// Stand-in for the Bukkit API, which no registry serves: only what SayLol and org.bukkit.Server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	private Server server;
	private String name;
	private File configFile;
	private FileConfiguration config;

	/**
	 * Called by the server before onEnable; the config lives in plugins/NAME/config.yml under the
	 * server's folder.
	 */
	public void init(Server server, String name, File serverFolder) {
		this.server = server;
		this.name = name;
		configFile = new File(serverFolder, "plugins/" + name + "/config.yml");
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public Server getServer() {
		return server;
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
		}
	}

	public void reloadConfig() {
		// Unlike Bukkit, no defaults come from a config.yml packed with the plug-in; only
		// addDefault calls supply them.
		config = new FileConfiguration();
		try {
			config.load(configFile);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not load config from " + configFile, e);
		}
	}
}
