/*
 * Publishes Towny town and nation tags to PlaceholderAPI under the identifier "gchat", so
 * %gchat_towny%, %gchat_towny_town% and %gchat_towny_nation% resolve through the plugin's
 * TownyHook. Each request first checks the player and Towny availability. It then picks one hook
 * method by the lower-cased parameter. Because persist() returns true, the expansion stays
 * registered after PlaceholderAPI reloads.
 */
package com.Welvedex.gChat.placeholders;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.hooks.TownyHook;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class GChatExpansion extends PlaceholderExpansion {
    private final GChat plugin;

    public GChatExpansion(GChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public boolean persist() {
        return true; // Placeholder должен оставаться загруженным после /papi reload
    }

    @Override
    public @NotNull String getAuthor() {
        // Authors from plugin.yml are joined with ", ", so a list of two authors becomes "A, B".
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getIdentifier() {
        return "gchat";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // A request without a player gets an empty string rather than null, so the placeholder is
        // still replaced.
        if (player == null) return "";

        // Проверяем, включён ли Towny в плагине
        if (!plugin.getDependencyManager().hasTowny() || plugin.getTownyHook() == null) {
            return null;
        }

        TownyHook townyHook = plugin.getTownyHook();

        // Основной placeholder: %gchat_towny%
        switch (params.toLowerCase()) {
            // Parameters are lower-cased first, so "Towny_Town" matches the same case as
            // "towny_town".
            case "towny":
                return townyHook.getTownyTag(player);
            
            // Дополнительные placeholders:
            case "towny_town":
                return townyHook.getTownTagOnly(player);
            
            case "towny_nation":
                return townyHook.getNationTagOnly(player);
            
            // Unknown parameters return null, the same result as when Towny is unavailable.
            default:
                return null;
        }
    }
}
