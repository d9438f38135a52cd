/*
 * Queries AdvancedBan's punishment manager for mute status through reflection. The constructor
 * gets the manager singleton and caches whichever isMuted overloads exist, taking UUID or String.
 * isMuted tries each available form in turn and reports muted on the first positive answer.
 */
package com.Welvedex.gChat.hooks.mute;

import com.Welvedex.gChat.GChat;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.entity.Player;

public class AdvancedBanMuteHook implements MuteHook {

    private final GChat plugin;
    private Object punishmentManager;
    private Method isMutedUuidMethod;
    private Method isMutedStringMethod;
    private boolean isFunctional = false;

    public AdvancedBanMuteHook(GChat plugin) {
        this.plugin = plugin;
        try {
            Class<?> managerClass = Class.forName("me.leoko.advancedban.manager.PunishmentManager");
            Method getMethod = managerClass.getMethod("get");
            this.punishmentManager = getMethod.invoke(null);

            if (punishmentManager != null) {
                Class<?> pmClass = punishmentManager.getClass();
                try {
                    this.isMutedUuidMethod = pmClass.getMethod("isMuted", UUID.class);
                } catch (NoSuchMethodException ignored) {}

                try {
                    this.isMutedStringMethod = pmClass.getMethod("isMuted", String.class);
                } catch (NoSuchMethodException ignored) {}

                // One overload is enough; a missing one is skipped at call time.
                this.isFunctional = (isMutedUuidMethod != null || isMutedStringMethod != null);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("AdvancedBan hook init failed: " + e.getMessage());
        }
    }

    @Override
    public String getPluginName() {
        return "AdvancedBan";
    }

    @Override
    public boolean isMuted(Player player) {
        if (!isFunctional || punishmentManager == null || player == null) return false;

        UUID uuid = player.getUniqueId();

        try {
            if (isMutedUuidMethod != null) {
                if ((boolean) isMutedUuidMethod.invoke(punishmentManager, uuid)) {
                    return true;
                }
            }

            if (isMutedStringMethod != null) {
                // The String overload is queried with the dashed UUID first, then with dashes
                // removed, turning the 36-character form into 32 characters.
                String uuidStr = uuid.toString();
                if ((boolean) isMutedStringMethod.invoke(punishmentManager, uuidStr)) {
                    return true;
                }
                if ((boolean) isMutedStringMethod.invoke(punishmentManager, uuidStr.replace("-", ""))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any reflective failure, including a non-Boolean result, ends the check as not muted,
            // even if a later form was not yet tried.
            return false;
        }

        return false;
    }
}
