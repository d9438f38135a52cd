// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

public final class Color {
    private final int argb;

    private Color(int alpha, int red, int green, int blue) {
        for (int v : new int[] {alpha, red, green, blue})
            if (v < 0 || v > 255) throw new IllegalArgumentException("Color component out of range: " + v);
        argb = alpha << 24 | red << 16 | green << 8 | blue;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.argb == argb; }
    @Override public int hashCode() { return argb; }
}
