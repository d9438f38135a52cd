/*
 * Contract for mute providers: a backing plugin name and a per-player muted check.
 */
package com.Welvedex.gChat.hooks.mute;

import org.bukkit.entity.Player;

public interface MuteHook {

    String getPluginName();

    boolean isMuted(Player player);
}
