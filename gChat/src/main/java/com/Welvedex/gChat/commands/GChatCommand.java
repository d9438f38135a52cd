/*
 * Handles /gchat, whose only action is reload: the sender needs the reload or admin permission,
 * then must clear a cooldown shared by all senders, and only then is the plugin reloaded and the
 * confirmation sent. Any other first argument, or none, gets the usage text, and the match on
 * reload ignores case. Tab completion offers reload for the first argument alone.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.CooldownManager;
import com.Welvedex.gChat.managers.MessageManager;
import com.Welvedex.gChat.utils.Permissions;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class GChatCommand implements CommandExecutor, TabCompleter {

    /** One key for every sender, so the cooldown counts from the last reload by anyone. */
    private static final UUID RELOAD_KEY = new UUID(0L, 0L);

    private final GChat plugin;
    private final MessageManager messages;
    /**
     * Held by this executor; every check and lookup uses RELOAD_KEY with the seconds read from the
     * config at that moment.
     */
    private final CooldownManager reloadCooldown = new CooldownManager();

    public GChatCommand(GChat plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(messages.getMessage("gchat-usage"));
            return true;
        }

        if (!sender.hasPermission(Permissions.RELOAD) && !sender.hasPermission(Permissions.ADMIN)) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return true;
        }

        // Read on every call, so a reload that changes this value governs the next attempt.
        int seconds = plugin.getConfigManager().getReloadCooldown();
        if (!reloadCooldown.check(RELOAD_KEY, seconds)) {
            long left = reloadCooldown.getRemaining(RELOAD_KEY, seconds);
            sender.sendMessage(messages.getMessage("reload-cooldown").replace("{time}", String.valueOf(left)));
            return true;
        }

        plugin.reloadPlugin();
        // Read after the reload, so the confirmation comes in the newly configured language.
        sender.sendMessage(messages.getMessage("plugin-reloaded"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Example: "RE" is lowered to "re" and gets reload offered; "x", or any second argument,
        // gives an empty list.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase())) {
            return Collections.singletonList("reload");
        }
        return Collections.emptyList();
    }
}
