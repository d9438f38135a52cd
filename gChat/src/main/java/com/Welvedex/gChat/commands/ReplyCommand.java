/*
 * Handles the reply command: after the player, private-message and argument checks, every argument
 * is joined with single spaces and handed to the chat manager, which chooses the recipient. No
 * name is typed, so one word is enough, unlike /msg.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.MessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReplyCommand implements CommandExecutor {

    private final GChat plugin;
    private final MessageManager messages;

    public ReplyCommand(GChat plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.getMessage("players-only"));
            return true;
        }

        // Same order as /msg: a disabled setting is reported before a missing text.
        if (!plugin.getConfigManager().isPrivateMessageEnabled()) {
            sender.sendMessage(messages.getMessage("pm-disabled"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(messages.getMessage("reply-usage"));
            return true;
        }

        // The chat manager knows the last partner and answers when there is none.
        plugin.getChatManager().handleReply(player, String.join(" ", args));
        return true;
    }
}
