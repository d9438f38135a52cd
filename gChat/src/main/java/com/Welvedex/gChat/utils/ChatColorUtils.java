package com.Welvedex.gChat.utils;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns "&" codes, "&#RRGGBB" hex codes and "{#RRGGBB>}text{#RRGGBB<}" gradients into the
 * section-sign form the client reads. Each kind is translated only when its flag is set, so a
 * player without the permission sees the code as typed.
 */
public final class ChatColorUtils {

    private static final char SECTION = '\u00a7';
    private static final String STANDARD_CODES = "0123456789abcdefklmnorABCDEFKLMNOR";

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([0-9A-Fa-f]{6})");
    // DOTALL so a gradient may span line breaks; the lazy group ends at the first closing marker.
    private static final Pattern GRADIENT_PATTERN = Pattern.compile("\\{#([0-9A-Fa-f]{6})>\\}(.*?)\\{#([0-9A-Fa-f]{6})<\\}", Pattern.DOTALL);
    // Same kinds of code as the filter's noise pattern in ChatManager.
    private static final Pattern STRIP_PATTERN = Pattern.compile("(?i)[&\u00a7]#[0-9a-f]{6}|\\{#[0-9a-f]{6}[<>]\\}|[&\u00a7][0-9a-fk-orx]");
    private static final Pattern SECTION_HEX_PATTERN = Pattern.compile("(?i)\u00a7x(\u00a7[0-9a-f]){6}");

    private ChatColorUtils() {
    }

    public static String translateColors(String text, boolean hex, boolean standard) {
        return translateColors(text, hex, standard, false);
    }

    /**
     * Hex codes go first and standard codes second; gradients run last, so the codes inside a
     * gradient are already in section form and are skipped when counting visible characters.
     */
    public static String translateColors(String text, boolean hex, boolean standard, boolean gradient) {
        if (text == null || text.isEmpty()) return text;

        if (hex && text.indexOf("&#") != -1) {
            text = HEX_PATTERN.matcher(text).replaceAll(m -> Matcher.quoteReplacement(toSectionHex(m.group(1))));
        }

        if (standard && text.indexOf('&') != -1) {
            // Like Bukkit's translateAlternateColorCodes: "&x" and unknown letters stay as typed.
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length - 1; i++) {
                if (chars[i] == '&' && STANDARD_CODES.indexOf(chars[i + 1]) != -1) {
                    chars[i] = SECTION;
                    chars[i + 1] = Character.toLowerCase(chars[i + 1]);
                }
            }
            text = new String(chars);
        }

        if (gradient && text.indexOf("{#") != -1) {
            text = GRADIENT_PATTERN.matcher(text).replaceAll(m -> Matcher.quoteReplacement(
                    applyGradient(m.group(2), Color.decode("#" + m.group(1)), Color.decode("#" + m.group(3)))));
        }
        return text;
    }

    /**
     * Colours inside the gradient text give way to the gradient. Formatting codes (k to o) are kept
     * and repeated after each colour, because a colour code resets them; a reset drops them.
     */
    private static String applyGradient(String text, Color start, Color end) {
        int visible = 0;
        for (int i = 0; i < text.length(); i++) {
            int codeLen = sectionCodeLength(text, i);
            if (codeLen > 0) i += codeLen - 1;
            else visible++;
        }
        if (visible == 0) return text;

        StringBuilder sb = new StringBuilder();
        StringBuilder formats = new StringBuilder();
        int step = 0;
        for (int i = 0; i < text.length(); i++) {
            int codeLen = sectionCodeLength(text, i);
            if (codeLen > 0) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                if (code >= 'k' && code <= 'o') formats.append(SECTION).append(code);
                else formats.setLength(0);
                i += codeLen - 1;
                continue;
            }
            // Example: 3 visible characters take the start colour, the midpoint and the end colour.
            double ratio = visible == 1 ? 0 : (double) step++ / (visible - 1);
            int r = (int) Math.round(start.getRed() + (end.getRed() - start.getRed()) * ratio);
            int g = (int) Math.round(start.getGreen() + (end.getGreen() - start.getGreen()) * ratio);
            int b = (int) Math.round(start.getBlue() + (end.getBlue() - start.getBlue()) * ratio);
            sb.append(toSectionHex(String.format("%02x%02x%02x", r, g, b))).append(formats).append(text.charAt(i));
        }
        return sb.toString();
    }

    private static int sectionCodeLength(String text, int index) {
        return text.charAt(index) == SECTION ? colorCodeLength(text, index) : 0;
    }

    /**
     * "ff0000" becomes "§x§f§f§0§0§0§0", the form Bukkit's ChatColor.getLastColors reads.
     */
    private static String toSectionHex(String hex) {
        StringBuilder sb = new StringBuilder().append(SECTION).append('x');
        for (char c : hex.toLowerCase().toCharArray()) {
            sb.append(SECTION).append(c);
        }
        return sb.toString();
    }

    /**
     * Drops "&" and "§" codes, both hex forms and gradient markers. Returns null for null.
     */
    public static String stripColors(String text) {
        if (text == null) return null;
        return STRIP_PATTERN.matcher(text).replaceAll("");
    }

    /**
     * Length of the colour code starting at index, or 0 when none starts there. Example:
     * "§x§f§f§0§0§0§0" gives 14, "&#FF0000" 8, "{#FF0000>}" 10 and "§c" 2.
     */
    public static int colorCodeLength(String text, int index) {
        if (text == null || index < 0 || index >= text.length() - 1) return 0;
        char c = text.charAt(index);
        if (c == SECTION || c == '&') {
            char next = Character.toLowerCase(text.charAt(index + 1));
            if (c == SECTION && next == 'x' && matchesAt(SECTION_HEX_PATTERN, text, index, 14)) return 14;
            if (next == '#' && matchesAt(STRIP_PATTERN, text, index, 8)) return 8;
            return STANDARD_CODES.indexOf(next) != -1 || next == 'x' ? 2 : 0;
        }
        if (c == '{' && matchesAt(STRIP_PATTERN, text, index, 10)) return 10;
        return 0;
    }

    private static boolean matchesAt(Pattern pattern, String text, int index, int length) {
        return index + length <= text.length() && pattern.matcher(text).region(index, index + length).matches();
    }

    /**
     * Gives an "&#RRGGBB" code that translateColors turns into that colour.
     */
    public static String colorToMinecraftHex(Color color) {
        return String.format("&#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }
}
