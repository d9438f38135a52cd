// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

/** A sound event, looked up by key in {@link Registry#SOUNDS}. */
public interface Sound extends Keyed {
}
