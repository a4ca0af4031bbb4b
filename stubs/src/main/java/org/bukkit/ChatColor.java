package org.bukkit;

// Stand-in for the Bukkit server API: the colours the plug-in uses.
public enum ChatColor {
	/**
	 * Real Bukkit has all sixteen colours and the formats.
	 */
	GOLD('6'), WHITE('f'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}

	// altColorChar before a colour or format code becomes the section sign
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return textToTranslate.replaceAll(java.util.regex.Pattern.quote("" + altColorChar) + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
	}
}
