// Stand-in for the Bukkit API, which no registry serves: only what SayLol calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Bukkit's Player also extends entity interfaces; this stub keeps only CommandSender and the
 * display name.
 */
public interface Player extends CommandSender {

	String getDisplayName();
}
