/*
 * Intercepts player chat, cancels the vanilla broadcast and hands the message to the chat manager
 * on the main server thread. A leading "!" sends that one message in global mode; otherwise the
 * player's stored mode is used in lower case. When item showcase is on and the message contains
 * the placeholder, a copy of the main-hand item is passed along.
 */
package com.Welvedex.gChat.listeners;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.ChatManager;
import com.Welvedex.gChat.managers.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerChatListener implements Listener {

    private final GChat plugin;
    private final ChatManager chatManager;
    private final ConfigManager configManager;

    public PlayerChatListener(GChat plugin) {
        this.plugin = plugin;
        this.chatManager = plugin.getChatManager();
        this.configManager = plugin.getConfigManager();
    }

    /**
     * Runs after lower-priority listeners and skips messages they have already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent event) {
        if (!configManager.isPluginEnabled()) return;

        Player player = event.getPlayer();
        String rawMessage = event.getMessage();
        String chatMode = plugin.getPlayerChatMode(player.getUniqueId());

        // Example: "!  hello" becomes "hello" in global mode; a bare "!" or "! " is cancelled and
        // sent nowhere.
        if (rawMessage.startsWith("!")) {
            rawMessage = rawMessage.substring(1).trim();
            if (rawMessage.isEmpty()) {
                event.setCancelled(true);
                return;
            }
            chatMode = "global";
        } else {
            chatMode = chatMode.toLowerCase();
        }

        // Vanilla delivery is always stopped here; every visible output comes from
        // processChatMessage.
        event.setCancelled(true);

        String finalMessage = rawMessage;
        String finalMode = chatMode;

        // The chat event fires off the main thread, so inventory access and processing are
        // scheduled onto it; the player may have quit by the time the task runs, hence the online
        // check.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) return;

            ItemStack item = null;
            if (configManager.isItemShowcaseEnabled() && finalMessage.contains(configManager.getItemShowcasePlaceholder())) {
                ItemStack inHand = player.getInventory().getItemInMainHand();
                // The copy keeps later changes to the held stack out of the showcased item; air
                // counts as no item.
                if (inHand != null && inHand.getType() != Material.AIR) item = inHand.clone();
            }

            chatManager.processChatMessage(player, finalMessage, finalMode, item);
        });
    }
}
