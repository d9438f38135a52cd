// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    ItemStack[] getContents();
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
