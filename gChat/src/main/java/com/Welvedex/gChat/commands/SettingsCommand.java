/*
 * Lets a player view and change personal chat settings, and offers tab completion for the same
 * sub-commands. Both entry points first check the player-settings.enabled config flag, which
 * defaults to true. With no arguments, a player gets the settings GUI when a provider is
 * registered, or otherwise a text menu showing the current values. With a sub-command, one field
 * of the PlayerSettings object from the settings manager is toggled or set, and saveSettings then
 * stores it. Invalid input returns early, so nothing is saved in that case.
 */
package com.Welvedex.gChat.commands;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.PlayerSettingsManager;
import com.Welvedex.gChat.utils.ChatColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SettingsCommand implements CommandExecutor, TabCompleter {

    private final GChat plugin;

    public SettingsCommand(GChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!plugin.getConfig().getBoolean("player-settings.enabled", true)) {
            sender.sendMessage("§cЭта функция отключена на сервере.");
            return true;
        }

        // The pattern binds player. The console and command blocks are refused because settings
        // are looked up by player UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cЭту команду могут использовать только игроки.");
            return true;
        }

        // Fetched once, before branching. The text menu reads its fields, and sub-commands assign
        // its public fields directly, relying on the saveSettings call at the end to store them.
        PlayerSettingsManager.PlayerSettings settings = plugin.getSettingsManager().getSettings(player.getUniqueId());

        if (args.length == 0) {
            // The GUI provider is optional; when it is null, the text menu below is shown instead.
            if (plugin.getSettingsGuiProvider() != null) {
                plugin.getSettingsGuiProvider().openSettings(player);
                return true;
            }

            // Текстовое меню
            player.sendMessage("§6=== Личные настройки чата ===");
            player.sendMessage("§e/settings deaths §7- Сообщения о смертях (" + (settings.showDeathMessages ? "§aВкл" : "§cВыкл") + "§7)");
            player.sendMessage("§e/settings joinquit §7- Сообщения о входах/выходах (" + (settings.showJoinQuitMessages ? "§aВкл" : "§cВыкл") + "§7)");
            player.sendMessage("§e/settings advancements §7- Сообщения о достижениях (" + (settings.showAdvancements ? "§aВкл" : "§cВыкл") + "§7)");
            player.sendMessage("§e/settings global §7- Глобальный чат (" + (settings.globalChatEnabled ? "§aВкл" : "§cВыкл") + "§7)");
            player.sendMessage("§e/settings sound <xp|pling|anvil|none|default> §7- Звук упоминания");

            // An empty theme means the default colour. Otherwise the stored code is prefixed to
            // sample text and translated with all three boolean options set to true, so the player
            // sees the colour itself.
            String currentColor = settings.chatColorTheme.isEmpty() ? "§7Стандартный" : ChatColorUtils.translateColors(settings.chatColorTheme + "Этот цвет", true, true, true);
            player.sendMessage("§e/settings color <chat|full> [код] §7- Цвет сообщений (Сейчас: " + currentColor + "§7)");
            return true;
        }

        // Lowercased so sub-command names match in any case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "deaths":
                // Each toggle flips the current value, so repeating the command undoes it.
                settings.showDeathMessages = !settings.showDeathMessages;
                player.sendMessage("§aОтображение смертей " + (settings.showDeathMessages ? "включено" : "выключено") + ".");
                break;
            case "joinquit":
                settings.showJoinQuitMessages = !settings.showJoinQuitMessages;
                player.sendMessage("§aОтображение входов/выходов " + (settings.showJoinQuitMessages ? "включено" : "выключено") + ".");
                break;
            case "advancements":
                settings.showAdvancements = !settings.showAdvancements;
                player.sendMessage("§aОтображение достижений " + (settings.showAdvancements ? "включено" : "выключено") + ".");
                break;
            case "global":
                settings.globalChatEnabled = !settings.globalChatEnabled;
                player.sendMessage("§aГлобальный чат " + (settings.globalChatEnabled ? "включен" : "выключен") + ".");
                break;
            case "sound":
                if (args.length < 2) {
                    player.sendMessage("§cИспользование: /settings sound <xp|pling|anvil|none|default>");
                    return true;
                }
                // Upper-cased before the check, so the stored value is always one of the five
                // upper-case names; for example, "pling" is stored as "PLING".
                String chosenSound = args[1].toUpperCase();
                if (chosenSound.equals("XP") || chosenSound.equals("PLING") || chosenSound.equals("ANVIL") || chosenSound.equals("NONE") || chosenSound.equals("DEFAULT")) {
                    settings.mentionSound = chosenSound;
                    player.sendMessage("§aЗвук упоминаний изменен на: §e" + chosenSound);
                } else {
                    player.sendMessage("§cНеизвестный звук. Доступны: xp, pling, anvil, none, default.");
                }
                break;
            case "color":
                if (args.length < 2) {
                    player.sendMessage("§cИспользование: /settings color <chat|full> [код]");
                    return true;
                }
                String mode = args[1].toLowerCase();
                // The mode must be chat or full; anything else shows usage and returns without
                // saving.
                if (!mode.equals("chat") && !mode.equals("full")) {
                    player.sendMessage("§cИспользование: /settings color <chat|full> [код]");
                    return true;
                }

                // A third argument other than default or none sets a theme. A missing third
                // argument, or default or none, falls to the reset branch, so "/settings color
                // full" resets the colour and forces the mode back to "chat".
                if (args.length >= 3 && !args[2].equalsIgnoreCase("default") && !args[2].equalsIgnoreCase("none")) {
                    // Only setting a colour needs this permission; resetting it does not.
                    if (!player.hasPermission("gchat.settings.color")) {
                        String msg = plugin.getMessageManager().getMessage("settings-no-permission-color");
                        // Falls back to built-in text when the message manager's result contains
                        // "Message not found".
                        player.sendMessage(msg.contains("Message not found") ? "§cУ вас нет прав на изменение цвета сообщений." : msg);
                        return true;
                    }
                    settings.chatColorMode = mode;
                    // The code is stored exactly as typed, for example "&#FF0000", and is
                    // translated only when it is displayed.
                    settings.chatColorTheme = args[2];
                    String typeStr = mode.equals("full") ? "всего формата" : "только текста";
                    player.sendMessage("§aЦвет " + typeStr + " изменен! Пример: " + ChatColorUtils.translateColors(args[2] + "Тест", true, true, true));
                } else {
                    settings.chatColorTheme = "";
                    settings.chatColorMode = "chat";
                    player.sendMessage("§aЦвет сообщений сброшен на стандартный.");
                }
                break;
            default:
                // Returns before the save below, unlike the branches that end with break.
                player.sendMessage("§cНеизвестная настройка. Используйте /settings для справки.");
                return true;
        }

        // Сохраняем настройки игрока
        plugin.getSettingsManager().saveSettings(player.getUniqueId());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Uses the same flag as onCommand, so a disabled feature suggests nothing.
        if (!plugin.getConfig().getBoolean("player-settings.enabled", true)) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            completions.add("deaths");
            completions.add("joinquit");
            completions.add("advancements");
            completions.add("global");
            completions.add("sound");
            // color is suggested only to holders of gchat.settings.color, although onCommand lets
            // anyone reset the colour.
            if (sender.hasPermission("gchat.settings.color")) {
                completions.add("color");
            }
            return filterCompletions(completions, args[0]);
        } else if (args.length == 2) {
            // Sound names are suggested without a permission check, matching onCommand.
            if (args[0].equalsIgnoreCase("sound")) {
                completions.add("xp");
                completions.add("pling");
                completions.add("anvil");
                completions.add("none");
                completions.add("default");
                return filterCompletions(completions, args[1]);
            } else if (args[0].equalsIgnoreCase("color") && sender.hasPermission("gchat.settings.color")) {
                completions.add("chat");
                completions.add("full");
                return filterCompletions(completions, args[1]);
            }
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("color") && sender.hasPermission("gchat.settings.color")) {
                // Offers the two reset words plus sample codes in hex and ampersand forms.
                completions.add("default");
                completions.add("none");
                completions.add("&#000000");
                completions.add("&#FF0000");
                completions.add("&c");
                return filterCompletions(completions, args[2]);
            }
        }

        // Reached for four or more arguments, or for a first argument with no second-level
        // suggestions.
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps the list order, and an empty input returns every
     * candidate; for example, "a" as the first argument yields only "advancements".
     */
    private List<String> filterCompletions(List<String> list, String input) {
        List<String> result = new ArrayList<>();
        String lowerInput = input.toLowerCase();
        for (String s : list) {
            if (s.toLowerCase().startsWith(lowerInput)) {
                result.add(s);
            }
        }
        return result;
    }
}
