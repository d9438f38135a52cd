/*
 * Lets a player toggle ignoring another online player named by the first argument; further
 * arguments are unused. Refusals come in a fixed order: console sender, missing name, target not
 * online, the sender themself, target holding the ignore bypass. Only after all of them pass does
 * the ignore manager flip the pair, and its result picks the added or removed message.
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

public class IgnoreCommand implements CommandExecutor {

    private final GChat plugin;
    private final MessageManager messages;

    public IgnoreCommand(GChat plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.getMessage("players-only"));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(messages.getMessage("ignore-usage"));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        // Both a null lookup and an offline player give the same not-found message.
        if (target == null || !target.isOnline()) {
            player.sendMessage(messages.getMessage("player-not-found"));
            return true;
        }

        // Compared by UUID, so the self check holds whatever name was typed.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(messages.getMessage("ignore-self"));
            return true;
        }

        // Also blocks un-ignoring someone who gained the bypass after being ignored.
        if (target.hasPermission(Permissions.BYPASS_IGNORE)) {
            player.sendMessage(messages.getMessage("ignore-bypass"));
            return true;
        }

        // True means the sender now ignores the target; %player% takes the target's actual name,
        // not the typed argument.
        boolean nowIgnored = plugin.getIgnoreManager().toggleIgnore(player.getUniqueId(), target.getUniqueId());
        String key = nowIgnored ? "ignore-added" : "ignore-removed";
        player.sendMessage(messages.getMessage(key).replace("%player%", target.getName()));
        return true;
    }
}
