/*
 * Bridges to the AuthMe login plugin through reflection, so it loads without AuthMe on the
 * classpath. The constructor resolves the API singleton and its isAuthenticated(Player) method
 * once, and isAuthenticated invokes that cached method on each call.
 */
package com.Welvedex.gChat.hooks;

import com.Welvedex.gChat.GChat;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public class AuthMeHook {

    private final GChat plugin;
    /**
     * Set true only after every reflective lookup in the constructor succeeds.
     */
    private boolean isFunctional = false;
    private Object authMeApiInstance;
    private Method isAuthenticatedMethod;

    public AuthMeHook(GChat plugin) {
        this.plugin = plugin;
        try {
            Class<?> authMeClass = Class.forName("fr.xephi.authme.api.v3.AuthMeApi");
            Method getInstanceMethod = authMeClass.getMethod("getInstance");
            authMeApiInstance = getInstanceMethod.invoke(null);
            isAuthenticatedMethod = authMeClass.getMethod("isAuthenticated", Player.class);
            isFunctional = true;
        } catch (Exception e) {
            plugin.getLogger().warning("AuthMe API не найдено или устарело. Защита команд отключена.");
        }
    }

    public boolean isAuthenticated(Player player) {
        // When AuthMe is not usable or the player is null, the check passes so nothing is blocked;
        // an exception during a real call returns false instead.
        if (!isFunctional || player == null) {
            return true;
        }

        try {
            Object result = isAuthenticatedMethod.invoke(authMeApiInstance, player);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            plugin.getLogger().warning("AuthMe isAuthenticated check failed for " + player.getName() + ": " + e.getMessage());
            return false;
        }
    }
}
