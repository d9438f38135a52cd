/*
 * Checks Essentials mute status through reflection, with both methods resolved once at
 * construction. It finds getUser taking a Player, or else an Object, then takes isMuted from
 * getUser's declared return type; isMuted reuses both cached methods on each call.
 */
package com.Welvedex.gChat.hooks.mute;

import com.Welvedex.gChat.GChat;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EssentialsMuteHook implements MuteHook {

    private final Object essentialsPlugin;
    private Method getUserMethod;
    private Method isMutedMethod;
    private boolean isFunctional = false;

    public EssentialsMuteHook(GChat plugin) {
        this.essentialsPlugin = Bukkit.getPluginManager().getPlugin("Essentials");
        if (essentialsPlugin != null) {
            try {
                Class<?> essClass = essentialsPlugin.getClass();
                try {
                    getUserMethod = essClass.getMethod("getUser", Player.class);
                } catch (NoSuchMethodException e) {
                    // If neither signature exists, this NoSuchMethodException reaches the outer
                    // catch, a warning is logged and the hook stays non-functional.
                    getUserMethod = essClass.getMethod("getUser", Object.class);
                }

                if (getUserMethod != null) {
                    Class<?> userClass = getUserMethod.getReturnType();
                    // Looked up on the declared return type, so isMuted must be public there,
                    // either declared or inherited.
                    isMutedMethod = userClass.getMethod("isMuted");
                    isFunctional = true;
                    plugin.getLogger().info("Essentials Mute Hook initialized successfully.");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Error initializing Essentials hook reflection: " + e.getMessage());
            }
        }
    }

    @Override
    public String getPluginName() {
        return "Essentials";
    }

    @Override
    public boolean isMuted(Player player) {
        // A missing plugin, null player, null user or any invocation failure is treated as not
        // muted.
        if (!isFunctional || player == null) return false;

        try {
            Object user = getUserMethod.invoke(essentialsPlugin, player);
            if (user == null) return false;
            return (boolean) isMutedMethod.invoke(user);
        } catch (Exception e) {
            return false;
        }
    }
}
