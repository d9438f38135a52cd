package com.Welvedex.gChat.api;

import org.bukkit.entity.Player;

/**
 * Lets another plugin replace the text menu of /settings with its own GUI. It is handed in through
 * GChat.setSettingsGuiProvider.
 */
public interface SettingsGuiProvider {

    /**
     * Called by /settings without arguments instead of sending the text menu.
     */
    void openSettings(Player player);
}
