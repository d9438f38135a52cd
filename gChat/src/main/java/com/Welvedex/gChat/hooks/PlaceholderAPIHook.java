/*
 * Applies PlaceholderAPI placeholders to chat text through a static setPlaceholders(Player,
 * String) method cached by reflection, so there is no compile-time dependency. Every failure path
 * returns the input text unchanged.
 */
package com.Welvedex.gChat.hooks;

import com.Welvedex.gChat.GChat;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public class PlaceholderAPIHook {

    private final GChat plugin;
    private Method setPlaceholdersMethod;

    public PlaceholderAPIHook(GChat plugin) {
        this.plugin = plugin;

        try {
            Class<?> papiClass = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            // Resolved once; if the lookup fails the field stays null and setPlaceholders passes
            // text through untouched.
            this.setPlaceholdersMethod = papiClass.getMethod("setPlaceholders", Player.class, String.class);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to cache PlaceholderAPI method: " + e.getMessage());
        }
    }

    public String setPlaceholders(Player player, String text) {
        if (setPlaceholdersMethod == null || !plugin.getDependencyManager().hasPlaceholderAPI()) {
            return text;
        }

        if (text == null || text.isEmpty()) {
            return text;
        }

        // PlaceholderAPI placeholders are delimited by percent signs, so text without one skips
        // the reflective call.
        if (text.indexOf('%') == -1) {
            return text;
        }

        try {
            Object result = setPlaceholdersMethod.invoke(null, player, text);
            // A null or non-String result also falls back to the original text.
            if (!(result instanceof String processed)) {
                return text;
            }
            return processed;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to set PlaceholderAPI placeholders for " +
                    player.getName() + ": " + e.getMessage());
            return text;
        }
    }
}
