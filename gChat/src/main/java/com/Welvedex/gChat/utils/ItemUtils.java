/*
 * Builds BungeeCord chat components that show a held item or a whole inventory as one line of chat
 * text, with details in a hover tooltip. The item path fills %amount% and %item_name% into a
 * format string. It translates colour codes through ChatColorUtils and puts the name plus lore, or
 * an enchanted note, in the hover. The inventory path totals stack amounts per Material and lists
 * them in the hover. Both paths use formatItemName as the readable name for a Material.
 */
package com.Welvedex.gChat.utils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemUtils {


    public static TextComponent convertItemToComponent(ItemStack item, String format) {
        // The defaults are a red "no item" text and a grey "enchanted" note, both written with
        // legacy § colour codes.
        return convertItemToComponent(item, format, "§c(Нет предмета)", "§7(Зачаровано)");
    }


    public static TextComponent convertItemToComponent(ItemStack item, String format, String itemNoneText, String itemEnchantedText) {
        // A null or AIR item returns only the none text, with no hover, and the format is never
        // used.
        if (item == null || item.getType() == Material.AIR) {
            return new TextComponent(TextComponent.fromLegacyText(itemNoneText));
        }

        ItemMeta meta = item.getItemMeta();
        String itemName;
        
        // Определяем название предмета
        if (meta != null && meta.hasDisplayName() && !meta.getDisplayName().trim().isEmpty()) {
            itemName = meta.getDisplayName();
        } else {
            itemName = formatItemName(item.getType());
        }

        int amount = item.getAmount();
        
        // Заменяем плейсхолдеры
        String filledFormat = format
                .replace("%amount%", String.valueOf(amount))
                .replace("%item_name%", itemName);


        // fromLegacyText splits the coloured string into several components. Wrapping them in one
        // parent TextComponent lets a single hover event cover the whole text.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(
                ChatColorUtils.translateColors(filledFormat, true, true, true)));


        StringBuilder hoverText = new StringBuilder();
        hoverText.append(itemName).append("\n");

        if (meta != null && meta.hasLore()) {

            List<String> lore = meta.getLore();
            if (lore != null) {
                for (String line : lore) {
                    hoverText.append(line).append("\n");
                }
            }
        }


        // The enchanted note appears only when the item has no lore. An enchanted item with lore
        // shows the lore alone.
        if (meta != null && !meta.hasLore() && meta.hasEnchants()) {
            hoverText.append(itemEnchantedText);
        }


        // trim() removes the newline left after the last appended line, so the tooltip has no
        // empty bottom row.
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
            new ComponentBuilder(hoverText.toString().trim()).create()));

        return component;
    }


    /**
     * The player's name fills %player_name% in both the chat format and the hover header. Slots in
     * the inventory array may be null and are skipped.
     */
    public static TextComponent convertInventoryToComponent(Player player, ItemStack[] inventory, String format, String hoverFormat, String emptyInventoryText) {
        // Заменяем плейсхолдеры в формате чата
        String filledFormat = format.replace("%player_name%", player.getName());


        TextComponent component = new TextComponent(TextComponent.fromLegacyText(
            ChatColorUtils.translateColors(filledFormat, true, true, true)));
            

        StringBuilder hoverText = new StringBuilder();
        String header = hoverFormat.replace("%player_name%", player.getName());
        hoverText.append(ChatColorUtils.translateColors(header, true, true, true)).append("\n");

        // Собираем уникальные предметы и их количество
        Map<Material, Integer> itemCounts = new EnumMap<>(Material.class);

        for (ItemStack item : inventory) {
            if (item != null && item.getType() != Material.AIR) {
                // Stacks of one material are merged whatever their meta or display names. For
                // example, two stacks of 64 stone and one of 10 give a count of 138.
                itemCounts.put(item.getType(), itemCounts.getOrDefault(item.getType(), 0) + item.getAmount());
            }
        }

        if (itemCounts.isEmpty()) {
            hoverText.append(ChatColorUtils.translateColors(emptyInventoryText, true, true, true));
        } else {
            for (Map.Entry<Material, Integer> entry : itemCounts.entrySet()) {
                // Each entry becomes a line such as "- Stone x138", with grey, white and dark-grey
                // colour codes.
                hoverText.append("§7- §f").append(formatItemName(entry.getKey()))
                        .append(" §8x").append(entry.getValue()).append("\n");
            }
        }


        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
            new ComponentBuilder(hoverText.toString().trim()).create()));

        return component;
    }


    /**
     * Turns an enum name into readable words. DIAMOND_SWORD becomes "diamond sword", then "Diamond
     * Sword".
     */
    private static String formatItemName(Material material) {
        String name = material.name().toLowerCase().replace("_", " ");
        StringBuilder formatted = new StringBuilder();
        

        for (String word : name.split(" ")) {

            // split(" ") yields empty strings when underscores are doubled, and charAt(0) would
            // throw on them, so empty words are skipped.
            if (!word.isEmpty()) {
                formatted.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1)).append(" ");
            }
        }

        return formatted.toString().trim();
    }
}
