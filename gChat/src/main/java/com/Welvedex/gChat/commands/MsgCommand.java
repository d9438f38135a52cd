/*
 * Handles /msg with a name and a text: a player sender, private messages enabled in the config and
 * at least two arguments are required, in that order. The text is every argument after the name
 * joined by single spaces, and the chat manager receives it together with whatever player the name
 * resolves to.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.MessageManager;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MsgCommand implements CommandExecutor {

    private final GChat plugin;
    private final MessageManager messages;

    public MsgCommand(GChat plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.getMessage("players-only"));
            return true;
        }

        // Checked before the argument count, so with private messages off even a bare "/msg" gets
        // pm-disabled.
        if (!plugin.getConfigManager().isPrivateMessageEnabled()) {
            sender.sendMessage(messages.getMessage("pm-disabled"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(messages.getMessage("msg-usage"));
            return true;
        }

        // A null target (nobody online by that name) is answered by the chat manager itself.
        String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        plugin.getChatManager().handlePrivateMessage(player, Bukkit.getPlayer(args[0]), text);
        return true;
    }
}
