// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) { this.code = code; }

    public boolean isFormat() { return code >= 'k' && code <= 'o'; }
    public boolean isColor() { return !isFormat() && this != RESET; }
    @Override public String toString() { return new String(new char[] {COLOR_CHAR, code}); }

    public static ChatColor getByChar(char c) {
        char lower = Character.toLowerCase(c);
        for (ChatColor color : values()) if (color.code == lower) return color;
        return null;
    }

    /**
     * The color and formats in effect at the end of the text, as codes: the last color (a single
     * code, a reset, or a hex color written as the x form) followed by the formats set after it.
     */
    public static String getLastColors(String input) {
        String color = "";
        StringBuilder formats = new StringBuilder();
        for (int i = 0; i + 1 < input.length(); i++) {
            if (input.charAt(i) != COLOR_CHAR) continue;
            char c = input.charAt(i + 1);
            if ((c == 'x' || c == 'X') && isHex(input, i)) {
                color = input.substring(i, i + 14);
                formats.setLength(0);
                i += 13;
                continue;
            }
            ChatColor cc = getByChar(c);
            if (cc == null) continue;
            if (cc.isFormat()) formats.append(COLOR_CHAR).append(c);
            else { color = new String(new char[] {COLOR_CHAR, c}); formats.setLength(0); }
            i++;
        }
        return color + formats;
    }

    private static boolean isHex(String s, int i) {
        if (i + 14 > s.length()) return false;
        for (int j = i + 2; j < i + 14; j += 2)
            if (s.charAt(j) != COLOR_CHAR || Character.digit(s.charAt(j + 1), 16) < 0) return false;
        return true;
    }
}
