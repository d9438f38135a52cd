package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.MessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GlobalChatCommand implements CommandExecutor {

    private final GChat plugin;
    private final MessageManager messages;

    public GlobalChatCommand(GChat plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(messages.getMessage("players-only"));
            return true;
        }

        Player player = (Player) sender;

        // Without text the command switches the player's chat mode.
        if (args.length == 0) {
            plugin.setPlayerChatMode(player.getUniqueId(), "global");
            player.sendMessage(messages.getMessage("chat-mode-global"));
            return true;
        }

        // With text it sends that one message to global chat and leaves the stored mode as it was.
        // Permissions, mutes and filters are checked by the chat manager.
        plugin.getChatManager().processChatMessage(player, String.join(" ", args), "global");
        return true;
    }
}
