/*
 * Cancels commands listed in the config for players who are neither operators nor holders of the
 * bypass permission, and replies with the no-permission message. Before matching, the typed
 * command is lowercased and loses its slash and any namespace prefix, so "/Plugin:Cmd" and "/cmd"
 * are treated alike.
 */
package com.Welvedex.gChat.listeners;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.ConfigManager;
import com.Welvedex.gChat.managers.MessageManager;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class PlayerCommandListener implements Listener {

    private final ConfigManager config;
    private final MessageManager messages;

    public PlayerCommandListener(GChat plugin) {
        this.config = plugin.getConfigManager();
        this.messages = plugin.getMessageManager();
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (!config.isBlockCommandsEnabled()) return;

        Player player = event.getPlayer();
        String message = event.getMessage().toLowerCase();

        if (player.isOp() || player.hasPermission("gchat.bcomm.bypass")) return;

        List<String> blockedCommands = config.getBlockedCommands();

        // Example: "/Essentials:GameMode creative" is lowercased, then split into command
        // "gamemode" (prefix removed) and args " creative", giving "gamemode creative".
        String cleanMessage = message.startsWith("/") ? message.substring(1) : message;

        int spaceIndex = cleanMessage.indexOf(' ');
        String commandPart = (spaceIndex == -1) ? cleanMessage : cleanMessage.substring(0, spaceIndex);
        String argsPart = (spaceIndex == -1) ? "" : cleanMessage.substring(spaceIndex);

        int colonIndex = commandPart.indexOf(':');
        if (colonIndex != -1) {
            commandPart = commandPart.substring(colonIndex + 1);
        }

        String normalizedMessage = commandPart + argsPart;

        for (String cmd : blockedCommands) {
            // Config entries may be written with or without the slash and in any case.
            String cleanCmd = cmd.startsWith("/") ? cmd.substring(1).toLowerCase() : cmd.toLowerCase();

            // The trailing-space check makes "gamemode" block "gamemode creative" but not
            // "gamemodes"; a multi-word entry blocks only commands that begin with those exact
            // words.
            if (normalizedMessage.startsWith(cleanCmd + " ") || normalizedMessage.equals(cleanCmd)) {
                player.sendMessage(messages.getMessage("no-permission"));
                event.setCancelled(true);
                return;
            }
        }
    }
}
