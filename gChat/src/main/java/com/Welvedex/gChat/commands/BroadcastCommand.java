/*
 * Handles the broadcast command once the sender has the base permission. The first argument picks
 * one of four paths: reload the config and restart broadcasting, send the next rotating message,
 * broadcast free text typed by the sender, or send a configured message by its 1-based number. All
 * sending goes through the broadcast manager, and the config manager supplies the numbered list.
 * onCommand returns true on every path, so Bukkit never prints the command's usage line itself.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.BroadcastManager;
import com.Welvedex.gChat.managers.MessageManager;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BroadcastCommand implements CommandExecutor {

    private final GChat plugin;
    private final BroadcastManager broadcastManager;
    private final MessageManager messages;

    public BroadcastCommand(GChat plugin) {
        this.plugin = plugin;
        this.broadcastManager = plugin.getBroadcastManager();
        this.messages = plugin.getMessageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Проверка права
        if (!sender.hasPermission("gchat.broadcast")) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("§6Использование: /broadcast <номер|next|reload|say <сообщение>>");
            return true;
        }

        // Lowercased so that "Reload" or "NEXT" still match the keyword cases, while the numeric
        // branch parses the original args[0].
        String option = args[0].toLowerCase();

        switch (option) {
            case "reload":
                // Config files are reloaded before the broadcast manager, so its restarted task is
                // set up after the fresh config has been read.
                plugin.getConfigManager().reloadConfigs();
                broadcastManager.reload();
                sender.sendMessage("§aBroadcast конфигурация перезагружена и задача перезапущена!");
                break;

            case "next":
                broadcastManager.sendNextBroadcastMessage();
                sender.sendMessage("§aСледующее broadcast сообщение отправлено!");
                break;

            case "say":
                // say needs gchat.broadcast.say or the gchat.broadcast.* node, on top of
                // gchat.broadcast checked earlier.
                if (!sender.hasPermission("gchat.broadcast.say") && !sender.hasPermission("gchat.broadcast.*")) {
                    sender.sendMessage(messages.getMessage("no-permission"));
                    return true;
                }

                if (args.length < 2) {
                    sender.sendMessage("§cИспользование: /broadcast say <сообщение>");
                    return true;
                }

                // Собираем сообщение обратно из массива аргументов начиная со второго
                String customMessage = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                broadcastManager.sendFormattedBroadcast(customMessage);
                break;

            default:
                try {
                    // Users type 1-based numbers: "3" becomes index 2, and "0" becomes -1, which
                    // the range check below rejects.
                    int messageNumber = Integer.parseInt(args[0]) - 1;
                    List<String> broadcastMessages = plugin.getConfigManager().getBroadcastMessages();

                    if (messageNumber >= 0 && messageNumber < broadcastMessages.size()) {
                        String message = broadcastMessages.get(messageNumber);
                        broadcastManager.sendFormattedBroadcast(message);
                        sender.sendMessage("§aBroadcast сообщение #" + (messageNumber + 1) + " отправлено!");
                    } else {
                        // With 5 configured messages, "7" produces "Доступно 5 сообщений (от 1 до
                        // 5)".
                        sender.sendMessage("§cНеверный номер. Доступно " + broadcastMessages.size() + " сообщений (от 1 до " + broadcastMessages.size() + ").");
                    }
                } catch (NumberFormatException e) {
                    // Any first argument that is neither a keyword nor an integer, for example
                    // "help", lands here.
                    sender.sendMessage("§cНеверный аргумент. Используйте: номер, next, reload или say <сообщение>.");
                }
                break;
        }

        return true;
    }
}
