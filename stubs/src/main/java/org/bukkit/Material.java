// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

/** A selection of the game's item and block types. */
public enum Material {
    AIR, CAVE_AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, SAND, OAK_LOG, OAK_PLANKS, GLASS, OBSIDIAN, TNT, CHEST, TORCH, STICK,
    COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, NETHERITE_INGOT, PAPER, BOOK, ENCHANTED_BOOK, NAME_TAG, BUCKET, WATER_BUCKET,
    APPLE, GOLDEN_APPLE, BREAD, COOKED_BEEF, ENDER_PEARL, TOTEM_OF_UNDYING, ELYTRA, BOW, ARROW, SHIELD, TRIDENT, WOODEN_SWORD,
    IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD, DIAMOND_PICKAXE, NETHERITE_PICKAXE, DIAMOND_AXE, NETHERITE_HOE, DIAMOND_HELMET,
    DIAMOND_CHESTPLATE, NETHERITE_CHESTPLATE;

    public boolean isAir() { return this == AIR || this == CAVE_AIR; }

    public int getMaxStackSize() {
        String n = name();
        if (n.matches(".*_(SWORD|PICKAXE|AXE|HOE|HELMET|CHESTPLATE|BUCKET)|ENCHANTED_BOOK|TOTEM_OF_UNDYING|ELYTRA|BOW|SHIELD|TRIDENT")) return 1;
        return n.equals("ENDER_PEARL") || n.equals("BUCKET") ? 16 : 64;
    }
}
