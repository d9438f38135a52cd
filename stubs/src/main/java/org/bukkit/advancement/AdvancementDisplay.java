// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.advancement;

public interface AdvancementDisplay {
    String getTitle();
    String getDescription();
    boolean shouldAnnounceChat();
    AdvancementDisplayType getType();
}
