// Stand-in for the Bukkit server API, which no registry here serves: only the members that the plug-ins call.
package org.bukkit;

public final class ChatColor {
    private static final String CODES = "0123456789abcdefklmnor";

    private ChatColor() {
    }

    /** The given character followed by a colour or format code becomes § and that code in lower case. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char code = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == altColorChar && CODES.indexOf(code) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = code;
            }
        }
        return new String(chars);
    }
}
