/*
 * Probes the server's plugin manager for optional plugins and records each one as a boolean flag
 * that other code reads through the has* getters. checkDependencies must run before the getters
 * mean anything; until then every flag is false and the LuckPerms handle is null. For LuckPerms
 * and DiscordSRV it also checks that their API classes can be loaded. A plugin that is present but
 * whose classes cannot be loaded therefore reads as absent.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;

import org.bukkit.Bukkit;

public class DependencyManager {

    private final GChat plugin;

    private boolean hasPlaceholderAPI = false;
    private boolean hasLuckPerms = false;
    private boolean hasDiscordSRV = false;
    private boolean hasEssentials = false;
    private boolean hasTowny = false;

    /**
     * Held as a plain Object and found by class name, so this class loads without the LuckPerms
     * API on the classpath; callers must cast it themselves.
     */
    private Object luckPermsAPI = null;

    public DependencyManager(GChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Every call overwrites all six flags and the LuckPerms handle, so calling it again refreshes
     * state rather than adding to it.
     */
    public void checkDependencies() {
        hasPlaceholderAPI = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (hasPlaceholderAPI) {
            plugin.getLogger().info("PlaceholderAPI found! Placeholders enabled.");
        }

        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            try {
                // The API class is looked up reflectively and its provider fetched from the Bukkit
                // services manager; if nothing is registered, the exception raised here lands in
                // the catch, which clears both the flag and the handle.
                Class<?> luckPermsClass = Class.forName("net.luckperms.api.LuckPerms");
                luckPermsAPI = Bukkit.getServicesManager().getRegistration(luckPermsClass).getProvider();
                hasLuckPerms = luckPermsAPI != null;

                if (hasLuckPerms) plugin.getLogger().info("LuckPerms found! Group support enabled.");
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to initialize LuckPerms API: " + e.getMessage());
                hasLuckPerms = false;
                luckPermsAPI = null;
            }
        } else {
            hasLuckPerms = false;
            luckPermsAPI = null;
        }

        if (Bukkit.getPluginManager().getPlugin("DiscordSRV") != null) {
            try {
                // Loading the main class proves the plugin's classes are reachable;
                // NoClassDefFoundError is caught too, so a broken install only logs a warning.
                Class.forName("github.scarsz.discordsrv.DiscordSRV");
                hasDiscordSRV = true;
                plugin.getLogger().info("DiscordSRV found! Integration will be enabled if set in integrations.yml.");
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                plugin.getLogger().warning("DiscordSRV plugin found, but required classes are missing. Integration disabled.");
                hasDiscordSRV = false;
            }
        } else {
            hasDiscordSRV = false;
        }

        hasEssentials = Bukkit.getPluginManager().getPlugin("Essentials") != null;
        if (hasEssentials) plugin.getLogger().info("Essentials found! Mute integration enabled.");

        if (Bukkit.getPluginManager().getPlugin("Towny") != null) {
            hasTowny = true;
            plugin.getLogger().info("Towny found! Town/Nation tags enabled.");
        } else {
            hasTowny = false;
        }

        hasAuthMe = Bukkit.getPluginManager().getPlugin("AuthMe") != null;
        if (hasAuthMe) {
            plugin.getLogger().info("AuthMe found! Chat commands protection enabled.");
        }
    }

    private boolean hasAuthMe = false;

    public boolean hasAuthMe() {
        return hasAuthMe;
    }

    public boolean hasPlaceholderAPI() {
        return hasPlaceholderAPI;
    }

    public boolean hasLuckPerms() {
        return hasLuckPerms;
    }

    public boolean hasDiscordSRV() {
        return hasDiscordSRV;
    }

    public boolean hasEssentials() {
        return hasEssentials;
    }

    public boolean hasTowny() {
        return hasTowny;
    }

    /**
     * Null unless checkDependencies found a registered LuckPerms provider.
     */
    public Object getLuckPermsAPI() {
        return luckPermsAPI;
    }
}
