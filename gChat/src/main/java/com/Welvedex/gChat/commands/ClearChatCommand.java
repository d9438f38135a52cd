package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.MessageManager;
import com.Welvedex.gChat.utils.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClearChatCommand implements CommandExecutor {

    /** Enough blank lines to push everything out of the chat window and its scroll-back view. */
    private static final int BLANK_LINES = 100;

    private final MessageManager messages;

    public ClearChatCommand(GChat plugin) {
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(Permissions.CLEAR_CHAT)) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return true;
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission(Permissions.BYPASS_CLEAR_CHAT)) continue;
            // A single space, since an empty string may send no line at all.
            for (int i = 0; i < BLANK_LINES; i++) {
                p.sendMessage(" ");
            }
        }

        String notice = messages.getMessage("chat-cleared").replace("%player%", sender.getName());
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(notice);
        }
        // The console is not among the online players, so it is told separately.
        if (!(sender instanceof Player)) {
            sender.sendMessage(notice);
        }
        return true;
    }
}
