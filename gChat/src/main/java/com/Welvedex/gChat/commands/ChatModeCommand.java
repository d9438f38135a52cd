package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.MessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /g and /l: without text they switch the player's chat mode, with text they send that one
 * message in the mode and leave the stored mode as it was.
 */
public abstract class ChatModeCommand implements CommandExecutor {

    private final GChat plugin;
    private final MessageManager messages;
    private final String mode;

    protected ChatModeCommand(GChat plugin, String mode) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
        this.mode = mode;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.getMessage("players-only"));
            return true;
        }

        if (args.length == 0) {
            plugin.setPlayerChatMode(player.getUniqueId(), mode);
            player.sendMessage(messages.getMessage("chat-mode-" + mode));
            return true;
        }

        // Permissions, mutes and filters are checked by the chat manager.
        plugin.getChatManager().processChatMessage(player, String.join(" ", args), mode);
        return true;
    }
}
