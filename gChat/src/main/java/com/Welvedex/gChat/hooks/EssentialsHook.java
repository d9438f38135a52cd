/*
 * Checks Essentials mute status through reflection, resolving getUser and isMuted again on every
 * call instead of caching them.
 */
package com.Welvedex.gChat.hooks;

import com.Welvedex.gChat.GChat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EssentialsHook {
    private final GChat plugin;
    private final Object essentialsPlugin;
    private boolean isFunctional = false;

    public EssentialsHook(GChat plugin) {
        this.plugin = plugin;
        // Only the plugin's presence by name is checked here; whether its methods match is found
        // out at call time.
        this.essentialsPlugin = Bukkit.getPluginManager().getPlugin("Essentials");

        if (essentialsPlugin != null) {
            isFunctional = true;
            plugin.getLogger().info("Essentials hook initialized (Mute support enabled).");
        }
    }

    public boolean isMuted(Player player) {
        // A missing plugin, null player, null user or any reflective failure all report not muted.
        if (!isFunctional || player == null) return false;

        try {
            Class<?> essClass = essentialsPlugin.getClass();
            Object user = essClass.getMethod("getUser", Player.class).invoke(essentialsPlugin, player);

            if (user == null) return false;

            return (boolean) user.getClass().getMethod("isMuted").invoke(user);
        } catch (Exception e) {
            return false;
        }
    }
}
