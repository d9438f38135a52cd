// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta {
    boolean hasDisplayName();
    String getDisplayName();
    boolean hasLore();
    List<String> getLore();
    boolean hasEnchants();
}
