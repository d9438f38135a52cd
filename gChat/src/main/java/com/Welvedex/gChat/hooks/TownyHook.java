/*
 * Builds colored Towny town and nation tags for chat. getTownyTag uses the combined format when
 * the player's town has a nation and the town-only format otherwise, while getTownTagOnly and
 * getNationTagOnly each use one format. Each looks up the resident by UUID, picks display names
 * through resolveName, fills %s slots with formatPlaceholders and translates colors. A missing
 * resident, town, nation or format, or a thrown exception, yields an empty string.
 */
package com.Welvedex.gChat.hooks;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.ConfigManager;
import com.Welvedex.gChat.utils.ChatColorUtils;
import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownyObject;

import org.bukkit.entity.Player;

public class TownyHook {

    private final GChat plugin;
    private final TownyAPI towny;

    public TownyHook(GChat plugin) {
        this.plugin = plugin;
        // Fetched once at construction, so Towny's classes must be present when this hook is
        // created.
        this.towny = TownyAPI.getInstance();
    }

    public String getTownyTag(Player player) {
        if (player == null) return "";

        ConfigManager config = plugin.getConfigManager();
        Resident res = towny.getResident(player.getUniqueId());

        if (res == null || !res.hasTown()) return "";

        try {
            Town town = res.getTown();
            Nation nation = town.hasNation() ? town.getNation() : null;

            String townName = resolveName(town);

            if (nation != null) {
                String nationName = resolveName(nation);
                String format = config.getTownyFormatBoth();
                if (format == null) return "";
                // Nation fills the first %s and town the second: format [%s|%s] with nation Empire
                // and town Rome gives [Empire|Rome].
                return ChatColorUtils.translateColors(
                        formatPlaceholders(format, nationName, townName),
                        true,
                        true,
                        true
                );
            } else {
                String format = config.getTownyFormatTown();
                if (format == null) return "";
                return ChatColorUtils.translateColors(
                        formatPlaceholders(format, townName),
                        true,
                        true,
                        true
                );
            }
        } catch (Exception e) {
            // Any exception from the Towny lookups or formatting yields an empty tag instead of
            // reaching chat formatting.
            return "";
        }
    }

    public String getTownTagOnly(Player player) {
        if (player == null) return "";

        try {
            Resident res = towny.getResident(player.getUniqueId());
            if (res == null || !res.hasTown()) return "";

            String townName = resolveName(res.getTown());
            ConfigManager config = plugin.getConfigManager();
            String format = config.getTownyFormatTown();
            if (format == null) return "";
            return ChatColorUtils.translateColors(
                    formatPlaceholders(format, townName),
                    true,
                    true,
                    true
            );
        } catch (Exception e) {
            return "";
        }
    }

    public String getNationTagOnly(Player player) {
        if (player == null) return "";

        try {
            Resident res = towny.getResident(player.getUniqueId());
            if (res == null || !res.hasTown()) return "";

            Town town = res.getTown();
            // Unlike getTownyTag, a town without a nation produces no tag at all here.
            if (!town.hasNation()) return "";

            String nationName = resolveName(town.getNation());
            ConfigManager config = plugin.getConfigManager();
            String format = config.getTownyFormatNation();
            if (format == null) return "";
            return ChatColorUtils.translateColors(
                    formatPlaceholders(format, nationName),
                    true,
                    true,
                    true
            );
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces each %s from left to right with the next argument; once no %s remains the surplus
     * arguments are ignored, and surplus %s stay literal, so %s-%s with only A yields A-%s.
     */
    private String formatPlaceholders(String template, String... args) {
        String result = template;
        for (String arg : args) {
            int idx = result.indexOf("%s");
            if (idx == -1) break;
            result = result.substring(0, idx) + arg + result.substring(idx + 2);
        }
        return result;
    }

    private String resolveName(TownyObject obj) {
        boolean preferTag = plugin.getConfigManager().isTownyPreferTag();

        String tag = null;
        if (obj instanceof Town town) {
            if (town.hasTag()) tag = town.getTag();
        } else if (obj instanceof Nation nation) {
            if (nation.hasTag()) tag = nation.getTag();
        }

        // The tag wins only when config prefers tags and the town or nation has a non-empty one;
        // otherwise, and for any other TownyObject, the plain name is returned.
        if (preferTag && tag != null && !tag.isEmpty()) {
            return tag;
        }

        return obj.getName();
    }
}
