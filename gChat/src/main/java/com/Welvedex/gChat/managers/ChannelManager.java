/*
 * Loads chat channels from the "channels" config section and registers a server command for each,
 * with its aliases, under the "gchat" prefix, so typing the command sends its arguments to that
 * channel. Because the commands are added at runtime, the constructor first reaches the server's
 * command map and its known-commands table by reflection; if that fails, registration and
 * unregistration do nothing. loadChannels unregisters the previous commands before clearing the
 * map, then refreshes every online player's command list. handleChannelMessage runs the
 * authentication, mute, permission and filter checks, builds the formatted line, and sends it to
 * eligible players server-wide or within a radius in the sender's world.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.hooks.LuckPermsHook;
import com.Welvedex.gChat.hooks.PlaceholderAPIHook;
import com.Welvedex.gChat.utils.ChatColorUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ChannelManager {

    private final GChat plugin;
    /**
     * Keyed by the config section name, which is also stored as Channel.name.
     */
    private final Map<String, Channel> channels = new HashMap<>();
    
    /**
     * Stays null if reflection fails; registerCommand and unregisterAll check this before doing
     * anything.
     */
    private CommandMap cachedCommandMap;
    private Map<String, Command> cachedKnownCommands;

    public ChannelManager(GChat plugin) {
        this.plugin = plugin;
        initCommandMapReflection();
        loadChannels();
    }

    // Channel commands are registered at runtime, so the server's command map is reached via reflection
    @SuppressWarnings("unchecked")
    private void initCommandMapReflection() {
        try {
            // The field is looked up on the runtime class of the server implementation, so this
            // depends on that class declaring a field with this name.
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            cachedCommandMap = (CommandMap) commandMapField.get(Bukkit.getServer());

            // The known-commands table is kept so that labels can be removed directly, since
            // CommandMap has no method for removing a command.
            Field knownCommandsField = SimpleCommandMap.class.getDeclaredField("knownCommands");
            knownCommandsField.setAccessible(true);
            cachedKnownCommands = (Map<String, Command>) knownCommandsField.get(cachedCommandMap);
        } catch (Exception e) {
            plugin.getLogger().warning("Не удалось кэшировать CommandMap для каналов: " + e.getMessage());
        }
    }

    public void loadChannels() {
        // Must run before clear, because unregistering walks the current channels to find their
        // command names and aliases.
        if (!channels.isEmpty()) {
            unregisterAll();
        }
        channels.clear();

        ConfigurationSection channelSection = plugin.getConfig().getConfigurationSection("channels");
        if (channelSection == null) return;

        for (String key : channelSection.getKeys(false)) {
            String commandName = channelSection.getString(key + ".command");
            // Entries without a command are skipped and never stored, so they have no channel.
            if (commandName == null || commandName.trim().isEmpty()) continue;

            List<String> aliases = channelSection.getStringList(key + ".aliases");
            String permission = channelSection.getString(key + ".permission");
            // Defaults when a key is absent: the format shown here, range -1 (global), cost 0 and
            // no console logging.
            String format = channelSection.getString(key + ".format", "&7[%player_name%]: &f%message%");
            int range = channelSection.getInt(key + ".range", -1);
            double cost = channelSection.getDouble(key + ".cost", 0.0);
            boolean logToConsole = channelSection.getBoolean(key + ".log-to-console", false);

            Channel channel = new Channel(key, commandName, aliases, permission, format, range, cost, logToConsole);
            channels.put(key, channel);
            
            registerCommand(channel);
        }
        
        // Deferred to a scheduled task so that clients refresh their command lists and tab
        // completion after all registrations are done.
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.updateCommands();
            }
        });
    }

    public void unregisterAll() {
        if (cachedCommandMap == null || cachedKnownCommands == null) return;

        try {
            for (Channel channel : channels.values()) {
                // Labels are lowercased with Locale.ROOT so they match the keys under which the
                // command map stores them.
                unregisterSingleCommand(channel.commandName.toLowerCase(Locale.ROOT));
                if (channel.aliases != null) {
                    for (String alias : channel.aliases) {
                        unregisterSingleCommand(alias.toLowerCase(Locale.ROOT));
                    }
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Ошибка при выгрузке команд каналов: " + e.getMessage());
        }
    }

    private void unregisterSingleCommand(String name) {
        Command cmd = cachedCommandMap.getCommand(name);
        if (cmd != null) {
            cmd.unregister(cachedCommandMap);
        }
        // Both the bare label and the "gchat:" prefixed label are removed, matching the prefix
        // used at registration.
        cachedKnownCommands.remove(name);
        cachedKnownCommands.remove("gchat:" + name);
    }
    
    private void registerCommand(Channel channel) {
        if (cachedCommandMap == null) return;

        try {
            // Each command object captures its Channel, so a reload creates new commands rather
            // than updating these.
            Command cmd = new Command(channel.commandName) {
                @Override
                public boolean execute(CommandSender sender, String label, String[] args) {
                    if (!(sender instanceof Player player)) {
                        sender.sendMessage(plugin.getMessageManager().getMessage("players-only"));
                        return true;
                    }
                    // With no arguments the usage message is sent with %cmd% replaced by the label
                    // actually typed, which may be an alias.
                    if (args.length == 0) {
                        sender.sendMessage(plugin.getMessageManager().getMessage("channel-usage").replace("%cmd%", label));
                        return true;
                    }
                    
                    // The arguments are rejoined with single spaces, so runs of spaces typed by
                    // the player collapse to one.
                    handleChannelMessage(player, channel, String.join(" ", args));
                    return true;
                }

                @Override
                public boolean testPermissionSilent(CommandSender target) {
                    // With no permission set, or an empty one, every sender may see and use the
                    // command.
                    return channel.permission == null || channel.permission.isEmpty() || target.hasPermission(channel.permission);
                }
            };

            if (channel.aliases != null && !channel.aliases.isEmpty()) {
                cmd.setAliases(channel.aliases);
            }
            
            // "gchat" is the fallback prefix: if another command already holds the label, the
            // channel is still reachable as gchat:label.
            cachedCommandMap.register("gchat", cmd);
        } catch (Exception e) {
            plugin.getLogger().warning("Ошибка регистрации команды канала " + channel.name + ": " + e.getMessage());
        }
    }
    
    /**
     * Checks run in order: authentication, mute, permission, then text filtering; a null from
     * filterTextOnly stops the message before anything is sent or logged.
     */
    private void handleChannelMessage(Player player, Channel channel, String message) {
        if (plugin.getAuthMeHook() != null && !plugin.getAuthMeHook().isAuthenticated(player)) {
            player.sendMessage(plugin.getMessageManager().getMessage("auth-required"));
            return;
        }
        
        if (plugin.getMuteManager().isPlayerMuted(player)) {
            player.sendMessage(plugin.getMessageManager().getMessage("muted-message"));
            return;
        }

        boolean hasPermissionRestriction = channel.permission != null && !channel.permission.isEmpty();
        if (hasPermissionRestriction && !player.hasPermission(channel.permission)) {
            player.sendMessage(plugin.getMessageManager().getMessage("no-permission"));
            return;
        }
        
        String filteredMessage = plugin.getChatManager().filterTextOnly(player, message);
        if (filteredMessage == null) return;
        
        // %player_name% is replaced directly so it works even without PlaceholderAPI.
        String finalFormat = channel.format.replace("%player_name%", player.getName());

        PlaceholderAPIHook papiHook = plugin.getPlaceholderAPIHook();
        if (papiHook != null) finalFormat = papiHook.setPlaceholders(player, finalFormat);

        LuckPermsHook lpHook = plugin.getLuckPermsHook();
        // The LuckPerms prefix is filled only if the token is still in the format after
        // PlaceholderAPI has run.
        if (lpHook != null && finalFormat.contains("%luckperms_prefix%")) {
            finalFormat = finalFormat.replace("%luckperms_prefix%", lpHook.getPlayerPrefix(player.getUniqueId()));
        }

        String translatedUserMsg = plugin.getChatManager().translatePlayerMessageColors(player, filteredMessage);
        // The format is color-translated before %message% is inserted, so the player's text
        // carries only the colors that translatePlayerMessageColors produced.
        finalFormat = ChatColorUtils.translateColors(finalFormat, true, true, true).replace("%message%", translatedUserMsg);

        // A range of -1 means the channel is global
        if (channel.range == -1) {
            // The sender is among the online players and receives their own message if they pass
            // the checks. A recipient is skipped when isIgnored(recipient, sender) is true or when
            // they lack the channel permission.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (plugin.getIgnoreManager().isIgnored(p.getUniqueId(), player.getUniqueId())) continue;
                if (hasPermissionRestriction && !p.hasPermission(channel.permission)) continue;
                p.sendMessage(finalFormat);
            }
        } else {
            // Squared distances are compared to avoid a square root; with range 50 the limit is
            // 2500, so a player 40 blocks away (1600) receives the message and one 60 away (3600)
            // does not. The world check comes before distanceSquared, which throws for locations
            // in different worlds.
            double radiusSq = (double) channel.range * channel.range;
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (plugin.getIgnoreManager().isIgnored(p.getUniqueId(), player.getUniqueId())) continue;
                if (!p.getWorld().equals(player.getWorld())) continue;
                if (p.getLocation().distanceSquared(player.getLocation()) > radiusSq) continue;
                if (hasPermissionRestriction && !p.hasPermission(channel.permission)) continue;
                p.sendMessage(finalFormat);
            }
        }
        
        // The log manager receives the player's original unfiltered text, while the console line
        // uses the fully formatted message with colors stripped.
        plugin.getLogManager().log("[" + channel.name.toUpperCase(Locale.ROOT) + "] " + player.getName() + ": " + message);
        if (channel.logToConsole) {
            Bukkit.getLogger().info("[" + channel.name.toUpperCase(Locale.ROOT) + "] " + player.getName() + ": " + ChatColorUtils.stripColors(finalFormat));
        }
    }
    
    /**
     * Holds one channel's settings as read from the config; all fields are final.
     */
    private static class Channel {
        final String name;
        final String commandName;
        final List<String> aliases;
        final String permission;
        final String format;
        final int range;
        final double cost;
        final boolean logToConsole;

        public Channel(String name, String commandName, List<String> aliases, String permission, String format, int range, double cost, boolean logToConsole) {
            this.name = name;
            this.commandName = commandName;
            this.aliases = aliases;
            this.permission = permission;
            this.format = format;
            this.range = range;
            this.cost = cost;
            this.logToConsole = logToConsole;
        }
    }
}
