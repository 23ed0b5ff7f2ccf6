// Stand-in for the Bukkit API, which no registry serves: only what SayLol calls.
package org.bukkit;

public class ChatColor {

	/**
	 * Turns altColorChar into § wherever it stands before a colour or format code.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] chars = textToTranslate.toCharArray();
		for (int i = 0; i < chars.length - 1; i++)
			if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) >= 0)
				chars[i] = '§';
		return new String(chars);
	}
}
