/*
 * Relays chat both ways between DiscordSRV's main text channel and the Minecraft server. subscribe
 * registers this object with the DiscordSRV API so onDiscordMessage receives guild messages, which
 * are filtered, formatted from config and broadcast through the chat manager; unsubscribe removes
 * that registration. sendToDiscord carries player chat the other way.
 */
package com.Welvedex.gChat.hooks;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.ConfigManager;
import com.Welvedex.gChat.utils.ChatColorUtils;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePostProcessEvent;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Member;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Role;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import java.awt.Color;
import java.util.List;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DiscordSRVHook {

    private final GChat plugin;
    private final ConfigManager config;

    public DiscordSRVHook(GChat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
    }

    public void subscribe() {
        try {
            DiscordSRV.api.subscribe(this);
            plugin.getLogger().info("Successfully subscribed to DiscordSRV API.");
        } catch (Exception | NoClassDefFoundError e) {
            plugin.getLogger().warning("Failed to subscribe to DiscordSRV API: " + e.getMessage());
        }
    }

    public void unsubscribe() {
        try {
            DiscordSRV.api.unsubscribe(this);
        } catch (Exception | NoClassDefFoundError e) {
        }
    }

    @Subscribe
    public void onDiscordMessage(DiscordGuildMessagePostProcessEvent event) {
        if (!config.isDiscordToMcEnabled()) return;
        if (event.getAuthor().isBot()) return;

        // Only messages from the main text channel are relayed, and nothing is relayed when no
        // main channel is set.
        TextChannel mainChannel = DiscordSRV.getPlugin().getMainTextChannel();
        if (mainChannel == null) return;
        if (!event.getChannel().getId().equals(mainChannel.getId())) return;

        Member member = event.getMember();
        String messageContent = event.getMessage().getContentDisplay();
        String format = config.getDiscordChatFormat();

        // Without a guild member the account name is used, and role name and color stay empty
        // strings.
        String username = member != null ? member.getEffectiveName() : event.getAuthor().getName();

        String roleName = "";
        String roleColor = "";

        if (member != null) {
            List<Role> roles = member.getRoles();
            if (!roles.isEmpty()) {
                // The first role in the member's list supplies both name and color; a member with
                // no roles leaves both placeholders empty.
                Role topRole = roles.get(0);
                roleName = topRole.getName();

                Color color = topRole.getColor();
                if (color != null) {
                    roleColor = ChatColorUtils.colorToMinecraftHex(color);
                }
            }
        }

        // Message content is substituted last, so placeholder tokens typed in the Discord message
        // are not replaced.
        format = format.replace("%user%", username)
                .replace("%role_name%", roleName)
                .replace("%role_color%", roleColor)
                .replace("%message%", messageContent);

        String finalMessage = ChatColorUtils.translateColors(format, true, true, true);

        // runTask moves the broadcast onto the server main thread instead of the thread that
        // delivered the event.
        Bukkit.getScheduler().runTask(plugin, () -> {
            plugin.getChatManager().sendGlobalMessage(new TextComponent(finalMessage));
        });
    }

    public void sendToDiscord(Player player, String message) {
        if (!config.isMcToDiscordEnabled()) return;
        if (!plugin.getDependencyManager().hasDiscordSRV()) return;

        // The config toggle and DiscordSRV presence are checked first; the channel lookup and send
        // then run off the main thread, and queue() hands the request to the Discord library.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                TextChannel channel = DiscordSRV.getPlugin().getMainTextChannel();
                if (channel == null) return;

                String cleanMessage = ChatColorUtils.stripColors(message);
                // Colors are stripped and the name is wrapped in Discord bold markdown, so a
                // player Steve typing hi sends **Steve**: hi.
                String discordMessage = "**" + player.getName() + "**: " + cleanMessage;

                channel.sendMessage(discordMessage).queue();
            } catch (Exception | NoClassDefFoundError e) {
                plugin.getLogger().warning("Failed to send message to Discord: " + e.getMessage());
            }
        });
    }
}
