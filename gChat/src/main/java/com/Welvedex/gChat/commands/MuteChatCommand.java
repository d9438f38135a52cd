/*
 * Toggles the server-wide chat mute kept by the chat manager and announces the new state to every
 * online player. Senders without the permission are refused before the toggle, so they never
 * change the state.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.MessageManager;
import com.Welvedex.gChat.utils.Permissions;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteChatCommand implements CommandExecutor {

    private final GChat plugin;
    private final MessageManager messages;

    public MuteChatCommand(GChat plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(Permissions.MUTE_CHAT)) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return true;
        }

        // The returned value is the state after the toggle: true means chat is now muted and
        // selects chat-muted-on.
        boolean muted = plugin.getChatManager().toggleChatMute();
        String notice = messages.getMessage(muted ? "chat-muted-on" : "chat-muted-off");

        // A sender who is a player is online too and gets the notice in this loop.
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
