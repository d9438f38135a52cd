/*
 * Asks the gMute plugin whether a player is muted by calling the static isMuted(UUID) on its API
 * class through reflection.
 */
package com.Welvedex.gChat.hooks.mute;

import com.Welvedex.gChat.GChat;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GMuteHook implements MuteHook {

    private final GChat plugin;
    private boolean isFunctional = false;
    private Method isMutedMethod;

    public GMuteHook(GChat plugin) {
        this.plugin = plugin;

        // The class lookup is attempted only when a plugin named gMute is loaded; otherwise the
        // hook quietly stays non-functional.
        if (Bukkit.getPluginManager().getPlugin("gMute") != null) {
            try {
                Class<?> apiClass = Class.forName("com.welvedex.gMute.api.GMuteAPI");
                this.isMutedMethod = apiClass.getMethod("isMuted", UUID.class);
                this.isFunctional = true;
            } catch (Exception e) {
                plugin.getLogger().warning("Ошибка при инициализации gMute Hook: " + e.getMessage());
            }
        }
    }

    @Override
    public String getPluginName() {
        return "gMute";
    }

    @Override
    public boolean isMuted(Player player) {
        if (!isFunctional || player == null) return false;

        try {
            // The null target works because the cached method is static; exceptions and a null
            // result count as not muted.
            return (boolean) isMutedMethod.invoke(null, player.getUniqueId());
        } catch (Exception e) {
            return false;
        }
    }
}
