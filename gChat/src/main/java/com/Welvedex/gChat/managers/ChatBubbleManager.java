/*
 * Shows a player's chat message as a floating text entity that rides on the player and disappears
 * after a configured number of seconds. Each player has at most one bubble: a new message removes
 * the old one first, and the map pairs each display entity with the scheduled task that will
 * remove it. Bubbles are removed on quit, on death, when the timer fires, or in cleanup, and
 * destroy both cancels the timer and removes the entity. Text is wrapped by visible characters
 * rather than string length, so color codes do not count toward line width and are carried onto
 * following lines.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.utils.ChatColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class ChatBubbleManager implements Listener {

    private final GChat plugin;
    private final ConfigManager config;
    /**
     * Holds at most one bubble per player UUID: put replaces the entry, and removeBubble takes it
     * out and destroys it.
     */
    private final Map<UUID, BubbleInstance> activeBubbles = new ConcurrentHashMap<>();

    public ChatBubbleManager(GChat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void displayBubble(Player player, String message) {
        if (!config.isChatBubblesEnabled() || player == null || !player.isOnline()) return;
        // Entities may only be spawned on the main thread
        if (!Bukkit.isPrimaryThread()) {
            // Re-enters this method on the main thread with the same arguments, where the checks
            // at the top run again.
            Bukkit.getScheduler().runTask(plugin, () -> displayBubble(player, message));
            return;
        }
        // Removes any earlier bubble first so only one rides the player at a time.
        removeBubble(player.getUniqueId());
        String text = message;
        if (config.isChatBubbleStripColors()) {
            text = ChatColorUtils.stripColors(text);
        }
        String format = config.getChatBubbleFormat().replace("%message%", text);
        String coloredText = ChatColorUtils.translateColors(format, true, true, true);
        // The line length is floored at 10 characters and the display time at 1 second, so zero or
        // negative config values still give a usable bubble.
        int lineLength = Math.max(10, config.getChatBubbleLineLength());
        String wrappedText = wrapText(coloredText, lineLength);
        double heightOffset = config.getChatBubbleHeight();
        int displaySeconds = Math.max(1, config.getChatBubbleTime());
        Location spawnLoc = player.getEyeLocation();
        // The consumer configures the entity before it is added to the world, so it never appears
        // with default settings.
        TextDisplay display = player.getWorld().spawn(spawnLoc, TextDisplay.class, entity -> {
            entity.setText(wrappedText);
            entity.setBillboard(Display.Billboard.CENTER);
            entity.setAlignment(TextDisplay.TextAlignment.CENTER);
            entity.setShadowed(true);
            entity.setSeeThrough(false);
            entity.setDefaultBackground(false);
            entity.setBackgroundColor(Color.fromARGB(100, 0, 0, 0));
            entity.setPersistent(false);
            entity.setInvulnerable(true);
            // Width in pixels is about 6 per character with a minimum of 120; a line length of 30
            // gives 180.
            entity.setLineWidth(Math.max(120, lineLength * 6));
            // The configured height is reduced by 1.8 and floored at 0.2; a height of 2.5 lifts
            // the text by 0.7 through the translation.
            float yTranslation = (float) Math.max(0.2, heightOffset - 1.8);
            Transformation transformation = new Transformation(
                    new Vector3f(0, yTranslation, 0),
                    new AxisAngle4f(0, 0, 0, 1),
                    new Vector3f(1, 1, 1),
                    new AxisAngle4f(0, 0, 0, 1)
            );
            entity.setTransformation(transformation);
        });
        // As a passenger the display follows the player without any task moving it.
        player.addPassenger(display);
        // The task removes by UUID; a newer bubble for the same player cancels this task through
        // destroy, so when it fires it only removes the bubble it was created with.
        BukkitTask removalTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            removeBubble(player.getUniqueId());
        }, displaySeconds * 20L);
        activeBubbles.put(player.getUniqueId(), new BubbleInstance(display, removalTask));
    }

    // Wraps by visible length, carrying color codes over to the next line
    private String wrapText(String text, int maxLineLength) {
        if (text == null || text.isEmpty() || maxLineLength <= 0) return "";
        // Splitting on single spaces means consecutive spaces yield empty words, each of which
        // adds one separator.
        String[] words = text.split(" "); 
        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        int currentVisibleLength = 0;
        String lastColors = "";
        for (String word : words) {
            String strippedWord = ChatColorUtils.stripColors(word);
            int wordLength = strippedWord != null ? strippedWord.length() : word.length();
            // The extra 1 counts the space that joins the word to a non-empty line; with a maximum
            // of 10, "hello" (5) followed by "world" (5) needs 11, so "world" starts a new line.
            if (currentVisibleLength + wordLength + (currentVisibleLength > 0 ? 1 : 0) > maxLineLength) {
                if (currentLine.length() > 0) {
                    String builtLine = currentLine.toString();
                    lines.add(builtLine);
                    // The colors active at the end of the finished line are prefixed onto the next
                    // line so formatting continues across the break.
                    lastColors = ChatColor.getLastColors(builtLine);
                    currentLine.setLength(0);
                    currentLine.append(lastColors);
                    currentVisibleLength = 0;
                }
                // A word longer than a line is cut into full-length pieces, each on its own line.
                // The remainder continues as a normal word, after the colors in force at its start.
                while (wordLength > maxLineLength) {
                    int splitIndex = findVisibleSplitIndex(word, maxLineLength);
                    // Leaves the loop if no progress can be made, so it cannot spin forever.
                    if (splitIndex <= 0) break;
                    String part = word.substring(0, splitIndex);
                    lines.add(lastColors + part);
                    lastColors = ChatColor.getLastColors(lastColors + part);
                    currentLine.setLength(0);
                    currentLine.append(lastColors);
                    word = word.substring(splitIndex);
                    String remStripped = ChatColorUtils.stripColors(word);
                    wordLength = remStripped != null ? remStripped.length() : word.length();
                }
            }
            // currentVisibleLength is reset to 0 after each break, so a new line never starts with
            // a space.
            if (currentVisibleLength > 0) {
                currentLine.append(" ");
                currentVisibleLength += 1;
            }
            currentLine.append(word);
            currentVisibleLength += wordLength;
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        return String.join("\n", lines);
    }

    /**
     * Returns the string index just after maxVisible visible characters, stepping over color codes
     * without counting them; codes that sit right after the last counted character are included in
     * the returned prefix. A word with no codes and maxVisible 3 gives 3.
     */
    private int findVisibleSplitIndex(String word, int maxVisible) {
        int visible = 0;
        int i = 0;
        while (i < word.length()) {
            int codeLen = ChatColorUtils.colorCodeLength(word, i);
            if (codeLen > 0) {
                i += codeLen;
                continue;
            }
            if (visible >= maxVisible) break;
            visible += 1;
            i += 1;
        }
        return i;
    }

    /**
     * Does nothing when the player has no bubble.
     */
    public void removeBubble(UUID playerId) {
        BubbleInstance instance = activeBubbles.remove(playerId);
        if (instance != null) {
            instance.destroy();
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        removeBubble(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        removeBubble(event.getEntity().getUniqueId());
    }

    /**
     * Destroys every bubble and then empties the map.
     */
    public void cleanup() {
        for (BubbleInstance instance : activeBubbles.values()) {
            instance.destroy();
        }
        activeBubbles.clear();
    }

    /**
     * Also unregisters the quit and death listeners, so this instance stops reacting to events.
     */
    public void shutdown() {
        cleanup();
        HandlerList.unregisterAll(this);
    }

    private static class BubbleInstance {
        private final TextDisplay display;
        private final BukkitTask task;
        public BubbleInstance(TextDisplay display, BukkitTask task) {
            this.display = display;
            this.task = task;
        }
        /**
         * Each step checks state first, so calling destroy again on the same instance has no
         * further effect.
         */
        public void destroy() {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
            if (display != null && display.isValid()) {
                display.remove();
            }
        }
    }
}
