// Stand-in for the Bukkit API, which no registry serves: only what SayLol calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	/**
	 * Declared here directly; in Bukkit it is inherited from Permissible.
	 */
	boolean hasPermission(String name);

	String getName();
}
