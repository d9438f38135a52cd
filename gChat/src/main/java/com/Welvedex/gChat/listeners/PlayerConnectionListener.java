/*
 * Replaces vanilla join and quit messages with configured per-group templates and clears
 * per-player state on quit. The group comes from LuckPerms when that dependency and its hook are
 * present. Each template gets the player name, then PlaceholderAPI placeholders when that hook
 * exists, then colour translation. The result goes to every online player whose settings allow
 * join/quit messages and to the console. Join loads the ignore cache; quit saves settings and then
 * drops the per-player caches.
 */
package com.Welvedex.gChat.listeners;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.hooks.LuckPermsHook;
import com.Welvedex.gChat.hooks.PlaceholderAPIHook;
import com.Welvedex.gChat.managers.ConfigManager;
import com.Welvedex.gChat.utils.ChatColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerConnectionListener implements Listener {

    private final GChat plugin;
    private final ConfigManager config;

    public PlayerConnectionListener(GChat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // With handling disabled, the vanilla join message stays and the ignore cache is not
        // loaded here.
        if (!config.isJoinQuitHandlingEnabled()) return;

        Player player = event.getPlayer();
        plugin.getIgnoreManager().loadPlayerCache(player.getUniqueId());

        String group = null;
        if (plugin.getDependencyManager().hasLuckPerms() && plugin.getLuckPermsHook() != null) {
            // The group stays null without LuckPerms, and the config getters receive that null.
            group = plugin.getLuckPermsHook().getPlayerGroup(player.getUniqueId(), config.getGroupFormatKeys());
        }

        String joinMessage;
        if (!player.hasPlayedBefore()) {
            joinMessage = config.getFirstJoinMessage(group);
        } else {
            joinMessage = config.getJoinMessage(group);
        }
        // The vanilla message is cleared even when the template turns out empty, so an empty
        // template means no join message at all.
        event.setJoinMessage(null);

        // Null, empty, "none" and "null" (in any case) all suppress the message.
        if (joinMessage != null && !joinMessage.isEmpty() && !joinMessage.equalsIgnoreCase("none") && !joinMessage.equalsIgnoreCase("null")) {
            // The built-in name placeholder is replaced before PlaceholderAPI runs.
            String rawMessage = joinMessage.replace("%player_name%", player.getName());

            PlaceholderAPIHook papiHook = plugin.getPlaceholderAPIHook();
            if (papiHook != null) rawMessage = papiHook.setPlaceholders(player, rawMessage);

            String formatted = ChatColorUtils.translateColors(rawMessage, true, true, true);

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (plugin.getSettingsManager().getSettings(p.getUniqueId()).showJoinQuitMessages) {
                    p.sendMessage(formatted);
                }
            }
            Bukkit.getConsoleSender().sendMessage(formatted);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Unlike join, the vanilla quit message is cleared even when handling is disabled.
        event.setQuitMessage(null);

        if (config.isJoinQuitHandlingEnabled()) {
            String group = null;
            if (plugin.getDependencyManager().hasLuckPerms() && plugin.getLuckPermsHook() != null) {
                group = plugin.getLuckPermsHook().getPlayerGroup(player.getUniqueId(), config.getGroupFormatKeys());
            }

            String quitMessage = config.getQuitMessage(group);

            if (quitMessage != null && !quitMessage.isEmpty() && !quitMessage.equalsIgnoreCase("none") && !quitMessage.equalsIgnoreCase("null")) {
                String rawMessage = quitMessage.replace("%player_name%", player.getName());

                PlaceholderAPIHook papiHook = plugin.getPlaceholderAPIHook();
                if (papiHook != null) rawMessage = papiHook.setPlaceholders(player, rawMessage);

                String formatted = ChatColorUtils.translateColors(rawMessage, true, true, true);

                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (plugin.getSettingsManager().getSettings(p.getUniqueId()).showJoinQuitMessages) {
                        p.sendMessage(formatted);
                    }
                }
                Bukkit.getConsoleSender().sendMessage(formatted);
            }
        }

        // The cleanup from here on runs whether or not join/quit handling is enabled.
        LuckPermsHook lpHook = plugin.getLuckPermsHook();
        if (lpHook != null) lpHook.removeCache(player.getUniqueId());

        // Settings are saved before their cache entry is removed at the end of the method.
        plugin.getSettingsManager().saveSettings(player.getUniqueId());
        plugin.removePlayerChatMode(player.getUniqueId());

        plugin.getChatManager().cleanUpPlayer(player.getUniqueId());

        plugin.getIgnoreManager().removePlayerCache(player.getUniqueId());
        plugin.getSettingsManager().removePlayerFromCache(player.getUniqueId());
    }
}
