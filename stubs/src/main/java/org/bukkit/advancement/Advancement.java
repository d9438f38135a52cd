// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.advancement;

import org.bukkit.Keyed;

public interface Advancement extends Keyed {
    AdvancementDisplay getDisplay();
}
