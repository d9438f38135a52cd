/*
 * Sends configured announcements to every online player, either from a repeating scheduler task or
 * on demand, cycling through the message list with one shared index. scheduleBroadcasts owns the
 * single task id, and reload cancels and then reschedules so a changed interval or list takes
 * effect. Each send wraps the message in an optional header and footer and turns [text](url) links
 * into clickable components. PlaceholderAPI placeholders are resolved per player only for parts
 * that contain a percent sign; every other part is built once and reused for all players.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.hooks.PlaceholderAPIHook;
import com.Welvedex.gChat.utils.ChatColorUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BroadcastManager {

    private final GChat plugin;
    private final ConfigManager config;

    /**
     * -1 marks that no repeating task is scheduled; cancelBroadcasts puts it back to this value
     * after cancelling.
     */
    private int broadcastTaskId = -1;
    /**
     * Shared by the timed task and sendNextBroadcastMessage, so a manual send advances the same
     * rotation the timer uses.
     */
    private int currentBroadcastIndex = 0;
    
    // Markdown-style links: [display text](http(s)://url)
    private final Pattern urlPattern = Pattern.compile("\\[([^\\]]+)\\]\\((https?://[^\\)]+)\\)");

    
    public BroadcastManager(GChat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
    }
    
    public void scheduleBroadcasts() {
        // Cancelling first keeps at most one repeating task alive when this is called again.
        if (broadcastTaskId != -1) {
            cancelBroadcasts();
        }
    
        if (config.isBroadcastEnabled()) {
            // The list is captured once here and the task keeps using this snapshot until the next
            // schedule, while sendNextBroadcastMessage rereads the config on each call.
            final List<String> messages = config.getBroadcastMessages();
            if (messages.isEmpty()) {
                plugin.getLogger().warning("Broadcast is enabled, but no messages are configured.");
                return;
            }
    
            final int interval = config.getBroadcastInterval();
            if (interval <= 0) return;
    
            // The interval is in seconds and is multiplied by 20 to get server ticks, e.g. 300
            // seconds gives a first delay and a period of 6000 ticks; the long literal keeps large
            // intervals from overflowing int.
            broadcastTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
                // When nobody is online the index is not advanced, so the message that would have
                // been shown is sent on the next run instead.
                if (messages.isEmpty() || Bukkit.getOnlinePlayers().isEmpty()) {
                    return;
                }
                
                // The modulo keeps the index in range, e.g. an index of 4 with a 3-item list picks
                // item 1.
                final String message = messages.get(currentBroadcastIndex % messages.size());
                sendFormattedBroadcast(message);
                
                currentBroadcastIndex = (currentBroadcastIndex + 1) % messages.size();
                
            }, interval * 20L, interval * 20L);
    
            plugin.getLogger().info("Broadcast system started with interval: " + interval + " seconds");
        }
    }
    
    public void cancelBroadcasts() {
        if (broadcastTaskId != -1) {
            Bukkit.getScheduler().cancelTask(broadcastTaskId);
            broadcastTaskId = -1;
        }
    }
    
    public void reload() {
        cancelBroadcasts();
        scheduleBroadcasts();
    }

    public void sendNextBroadcastMessage() {
        final List<String> messages = config.getBroadcastMessages();
        if (messages.isEmpty()) return;
        
        // The reread list can be shorter than the one the index last advanced over, so the modulo
        // is needed here as well.
        String message = messages.get(currentBroadcastIndex % messages.size());
        sendFormattedBroadcast(message);
        
        currentBroadcastIndex = (currentBroadcastIndex + 1) % messages.size();
    }
    
    public void sendFormattedBroadcast(String message) {
        if (message == null || message.isEmpty()) return;
    
        // Both the %nl% token and a literal backslash-n written in the config become real line
        // breaks.
        message = message.replace("%nl%", "\n").replace("\\n", "\n");
        
        final String header = config.getBroadcastHeader();
        final String footer = config.getBroadcastFooter();
        
        final PlaceholderAPIHook papiHook = plugin.getPlaceholderAPIHook();
        final boolean papiActive = papiHook != null;
        
        // Parts without placeholders are built once and shared by all players
        final TextComponent cachedHeader = (papiActive && (header == null || header.indexOf('%') != -1)) || (header == null || header.isEmpty()) ? null : 
            buildComponentWithLinks(ChatColorUtils.translateColors(header, true, true));
        
        // Without the PlaceholderAPI hook the message is always built once; with it, any '%' sends
        // the message down the per-player path.
        final TextComponent cachedMessage = (papiActive && message.indexOf('%') != -1) ? null : 
            buildComponentWithLinks(ChatColorUtils.translateColors(message, true, true));
        
        // Same rule as the header: null when the footer is missing or empty, and null when
        // PlaceholderAPI is active and the footer contains '%'.
        final TextComponent cachedFooter = (papiActive && (footer == null || footer.indexOf('%') != -1)) || (footer == null || footer.isEmpty()) ? null : 
            buildComponentWithLinks(ChatColorUtils.translateColors(footer, true, true));
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            // A missing or empty header also leaves cachedHeader null, so this check is what keeps
            // processAndSend from being called with it.
            if (header != null && !header.isEmpty()) {
                if (cachedHeader != null) {
                    player.spigot().sendMessage(cachedHeader);
                } else {
                    processAndSend(player, header);
                }
            }
            
            if (cachedMessage != null) {
                player.spigot().sendMessage(cachedMessage);
            } else {
                processAndSend(player, message);
            }
            
            if (footer != null && !footer.isEmpty()) {
                if (cachedFooter != null) {
                    player.spigot().sendMessage(cachedFooter);
                } else {
                    processAndSend(player, footer);
                }
            }
        }
        // Logged once per broadcast, not per player, with color codes stripped.
        plugin.getLogger().info("[BROADCAST] " + ChatColorUtils.stripColors(message));
    }
    
    /**
     * Colors are translated before placeholders are filled, so color codes inside placeholder
     * values are not translated by this call.
     */
    private void processAndSend(Player player, String rawMessage) {
        String text = ChatColorUtils.translateColors(rawMessage, true, true);
        final PlaceholderAPIHook papiHook = plugin.getPlaceholderAPIHook();
        if (papiHook != null) {
            text = papiHook.setPlaceholders(player, text);
        }
        
        player.spigot().sendMessage(buildComponentWithLinks(text));
    }
    
    private TextComponent buildComponentWithLinks(String message) {
        final Matcher matcher = urlPattern.matcher(message);
        TextComponent finalComponent = new TextComponent("");
        int lastEnd = 0;
    
        while (matcher.find()) {
            // Skips empty runs, such as when the text starts with a link or two links touch.
            if (matcher.start() > lastEnd) {
                String before = message.substring(lastEnd, matcher.start());
                finalComponent.addExtra(new TextComponent(TextComponent.fromLegacyText(before)));
            }
    
            String displayText = matcher.group(1);
            String url = matcher.group(2);
    
            TextComponent urlComponent = new TextComponent(TextComponent.fromLegacyText(displayText));
            urlComponent.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
            
            String hoverText = plugin.getMessageManager().getMessage("click-to-open-url").replace("%url%", url);
            urlComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(hoverText)));
            
            finalComponent.addExtra(urlComponent);
    
            lastEnd = matcher.end();
        }
    
        // Appends the text after the last link; with no links at all this adds the whole message
        // as one child.
        if (lastEnd < message.length()) {
            finalComponent.addExtra(new TextComponent(TextComponent.fromLegacyText(message.substring(lastEnd))));
        }
    
        return finalComponent;
    }
}
