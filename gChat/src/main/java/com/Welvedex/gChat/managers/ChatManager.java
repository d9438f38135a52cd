/*
 * Routes player chat through permission, mute, cooldown and duplicate gates, then a text filter
 * chain (IP and caps moderation, bad words, links, length), then mention highlighting and showcase
 * tag substitution, before building interactive BungeeCord components and sending them to nearby
 * or all players. Private messages take a shorter path through the same filter chain and record a
 * reply pair for both parties. The compiled patterns and the per-player cooldowns, reply targets
 * and last messages are shared state: reload() builds and resets them, and the constructor calls
 * it before any message can arrive. Showcase tags become three private-use marker characters early
 * on, and parseTags turns each marker into an item, inventory or ender chest component only when
 * the final message is built.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.hooks.DiscordSRVHook;
import com.Welvedex.gChat.hooks.LuckPermsHook;
import com.Welvedex.gChat.hooks.PlaceholderAPIHook;
import com.Welvedex.gChat.utils.ChatColorUtils;
import com.Welvedex.gChat.utils.ItemUtils;
import com.Welvedex.gChat.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ChatManager {

    private final GChat plugin;
    private final ConfigManager config;
    private final MessageManager messages;

    /**
     * Flipped by toggleChatMute; while true, public chat is refused to anyone without
     * gchat.mutechat.bypass. handlePrivateMessage does not read it.
     */
    private boolean isChatGlobalMuted = false;

    /**
     * Five independent trackers keyed by player UUID. Callers treat check(uuid, seconds) as true
     * when the action may go ahead, and use getRemaining with the same duration for the wait they
     * report.
     */
    private final CooldownManager messageCooldown = new CooldownManager();
    private final CooldownManager mentionCooldown = new CooldownManager();
    private final CooldownManager itemCooldown = new CooldownManager();
    private final CooldownManager invCooldown = new CooldownManager();
    private final CooldownManager enderCooldown = new CooldownManager();

    /**
     * Each private message writes both directions, so either party's reply goes to the other;
     * cleanUpPlayer removes entries on either side of a leaving player.
     */
    private final Map<UUID, UUID> replyTarget = new ConcurrentHashMap<>();
    /**
     * Holds the raw text of each player's previous public message for the case-insensitive
     * duplicate test. It is stored before the filters run, so a message the filters later reject
     * still counts as the last one.
     */
    private final Map<UUID, String> lastMessages = new ConcurrentHashMap<>();

    private Pattern mentionPattern;
    private Pattern everyonePattern;
    /**
     * Both lists start empty and are replaced whole by unmodifiable lists in reload(), so a reader
     * sees either the old list or the new one, never one half built.
     */
    private List<Pattern> compiledFilterWordPatterns = Collections.emptyList();
    private List<Pattern> compiledFilterRegexPatterns = Collections.emptyList();

    /**
     * The scheme is optional, so any dotted run whose last part has two or more letters matches:
     * "example.com" and "a.bc" both count as links.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(?:(https?)://)?([-\\w_.]+\\.[a-z]{2,})(/\\S*)?", Pattern.CASE_INSENSITIVE);

    private static final Pattern IP_PATTERN = Pattern.compile("(?i)((?<![0-9])(?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})[.](?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})[.](?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})[.](?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})(?![0-9]))");

    /**
     * Finds a gradient that wraps the %message% placeholder inside a format, so the gradient can
     * be applied to the player's text instead of the literal placeholder.
     */
    private static final Pattern MSG_GRADIENT_PATTERN = Pattern.compile("\\{#([0-9A-Fa-f]{6})>\\}%message%\\{#([0-9A-Fa-f]{6})<\\}");

    /**
     * Zero-width space, non-joiner and joiner, plus the byte order mark; normalizeForFilter
     * removes them so they cannot split a filtered word.
     */
    private static final Pattern ZERO_WIDTH_PATTERN = Pattern.compile("[\\u200B-\\u200D\\uFEFF]");

    /**
     * reload() runs last because it reads the config and needs it already assigned.
     */
    public ChatManager(GChat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.messages = plugin.getMessageManager();
        reload();
    }

    /**
     * Besides recompiling patterns, reload() clears every cooldown, reply target and stored last
     * message. After a reload any player may chat at once, and /reply has no target until a new
     * private message is sent.
     */
    public void reload() {
        this.mentionPattern = Pattern.compile(Pattern.quote(config.getMentionPrefix()) + "([A-Za-z0-9_]{3,16})");
        String everyoneTrigger = config.getEveryoneMentionTrigger();
        this.everyonePattern = (everyoneTrigger != null && !everyoneTrigger.isEmpty()) ? Pattern.compile(Pattern.quote(everyoneTrigger), Pattern.CASE_INSENSITIVE) : null;

        List<Pattern> wordPatterns = new ArrayList<>();
        for (String word : config.getFilterWords()) {
            if (word != null && !word.isEmpty()) {
                // Each non-empty word becomes a case-insensitive pattern that allows color codes
                // between its letters.
                wordPatterns.add(Pattern.compile(buildFlexibleWordPattern(word)));
            }
        }
        this.compiledFilterWordPatterns = Collections.unmodifiableList(wordPatterns);

        List<Pattern> regexPatterns = new ArrayList<>();
        // When regex filtering is off the list stays empty; filterBadWords also checks the same
        // flag before using it.
        if (config.isFilterRegexEnabled()) {
            for (String patternStr : config.getFilterRegexPatterns()) {
                if (patternStr != null && !patternStr.isEmpty()) {
                    // Pattern.compile throws PatternSyntaxException on a malformed entry; catching
                    // it here logs that entry and keeps compiling the rest.
                    try {
                        regexPatterns.add(Pattern.compile(patternStr));
                    } catch (Exception e) {
                        plugin.getLogger().warning("Ошибка в регулярном выражении фильтра: " + patternStr);
                    }
                }
            }
        }
        this.compiledFilterRegexPatterns = Collections.unmodifiableList(regexPatterns);

        messageCooldown.clear();
        mentionCooldown.clear();
        itemCooldown.clear();
        invCooldown.clear();
        enderCooldown.clear();
        replyTarget.clear();
        lastMessages.clear();
    }

    /**
     * Removes the player's own reply entry and every entry that points to them, so no one's reply
     * resolves to a UUID that has left.
     */
    public void cleanUpPlayer(UUID uuid) {
        replyTarget.remove(uuid);
        // removeIf on the values view deletes the matching map entries themselves.
        replyTarget.values().removeIf(targetId -> targetId.equals(uuid));
        messageCooldown.remove(uuid);
        mentionCooldown.remove(uuid);
        itemCooldown.remove(uuid);
        invCooldown.remove(uuid);
        enderCooldown.remove(uuid);
        lastMessages.remove(uuid);
    }

    /**
     * The checks run in order (permission, login, target online, ignore lists in both directions,
     * sender mute, text filters), and each failure sends one message and stops. Only when all pass
     * are the reply pair, the two component messages, social spy, sound, action bar and log
     * handled.
     */
    public void handlePrivateMessage(Player sender, Player target, String message) {
        if (!sender.hasPermission("gchat.chat.msg")) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return;
        }

        if (plugin.getAuthMeHook() != null && !plugin.getAuthMeHook().isAuthenticated(sender)) {
            sender.sendMessage(messages.getMessage("auth-required"));
            return;
        }

        if (target == null || !target.isOnline()) {
            sender.sendMessage(messages.getMessage("player-not-found"));
            return;
        }

        // The two ignore checks pass the UUIDs in opposite orders, so a block in either direction
        // stops the message, each with its own notice.
        if (plugin.getIgnoreManager().isIgnored(target.getUniqueId(), sender.getUniqueId())) {
            sender.sendMessage(messages.getMessage("pm-ignored-target"));
            return;
        }
        if (plugin.getIgnoreManager().isIgnored(sender.getUniqueId(), target.getUniqueId())) {
            sender.sendMessage(messages.getMessage("pm-ignored-self"));
            return;
        }

        if (plugin.getMuteManager().isPlayerMuted(sender)) {
            sender.sendMessage(messages.getMessage("muted-message"));
            return;
        }

        // filterTextOnly has already told the sender why when it returns null.
        String filteredMessage = filterTextOnly(sender, message);
        if (filteredMessage == null) return;

        // The pair is recorded only after the filters pass, so a rejected message does not change
        // who a later reply goes to.
        replyTarget.put(sender.getUniqueId(), target.getUniqueId());
        replyTarget.put(target.getUniqueId(), sender.getUniqueId());

        // The player's own color codes are translated only as far as their color permissions
        // allow.
        String translatedUserMsg = translatePlayerMessageColors(sender, filteredMessage);

        // Names are inserted and colors translated on the format before %message% is replaced, so
        // codes inside the player's text are never translated with the format's full permissions.
        String formatSender = ChatColorUtils.translateColors(
                config.getPrivateMessageFormatSender().replace("%sender%", sender.getName()).replace("%receiver%", target.getName()), true, true, true
        ).replace("%message%", translatedUserMsg);

        String formatReceiver = ChatColorUtils.translateColors(
                config.getPrivateMessageFormatReceiver().replace("%sender%", sender.getName()).replace("%receiver%", target.getName()), true, true, true
        ).replace("%message%", translatedUserMsg);

        // Clicking the sender's copy suggests a new message to the target; the receiver's copy
        // suggests one back to the sender.
        TextComponent senderComponent = new TextComponent(TextComponent.fromLegacyText(formatSender));
        senderComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + target.getName() + " "));
        String hoverWrite = messages.getMessage("click-to-write").replace("%player%", target.getName());
        senderComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverWrite)}));

        TextComponent receiverComponent = new TextComponent(TextComponent.fromLegacyText(formatReceiver));
        receiverComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + sender.getName() + " "));
        String hoverReply = messages.getMessage("click-to-reply").replace("%player%", sender.getName());
        receiverComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverReply)}));

        sender.spigot().sendMessage(senderComponent);
        target.spigot().sendMessage(receiverComponent);

        // Spies get the filtered text with colors stripped. The sender and target are skipped even
        // if they hold the spy permission, since they already received the message.
        if (config.isSocialSpyEnabled()) {
            String spyFormat = ChatColorUtils.translateColors(
                    config.getSocialSpyFormat().replace("%sender%", sender.getName()).replace("%receiver%", target.getName()), true, true, true
            ).replace("%message%", ChatColorUtils.stripColors(filteredMessage));

            String spyPerm = config.getSocialSpyPermission();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission(spyPerm) && !p.getUniqueId().equals(sender.getUniqueId()) && !p.getUniqueId().equals(target.getUniqueId())) {
                    p.sendMessage(spyFormat);
                }
            }
        }

        if (config.isPmSoundEnabled()) {
            Sound sound = SoundUtils.getSound(config.getPmSound());
            // SoundUtils may give null for an unknown sound name, in which case no sound is
            // played.
            if (sound != null) target.playSound(target.getLocation(), sound, 1.0f, 1.0f);
        }

        if (config.isPmActionBarEnabled()) {
            String abText = config.getPmActionBarFormat().replace("%sender%", sender.getName());
            target.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatColorUtils.translateColors(abText, true, true, true)));
        }

        // The log stores the message as typed, before filtering.
        if (plugin.getLogManager() != null) plugin.getLogManager().log("[MSG] " + sender.getName() + " -> " + target.getName() + ": " + message);
    }

    /**
     * Resolves the stored partner and hands off to handlePrivateMessage, which checks the target
     * again and also requires gchat.chat.msg, so a reply needs both permissions.
     */
    public void handleReply(Player sender, String message) {
        if (!sender.hasPermission("gchat.chat.reply")) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return;
        }

        UUID targetUUID = replyTarget.get(sender.getUniqueId());
        if (targetUUID == null) {
            sender.sendMessage(messages.getMessage("pm-nobody-to-reply"));
            return;
        }

        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(messages.getMessage("player-not-found"));
            return;
        }

        handlePrivateMessage(sender, target, message);
    }

    public void processChatMessage(Player player, String originalMessage, String chatMode) {
        processChatMessage(player, originalMessage, chatMode, null);
    }

    public void processChatMessage(Player player, String originalMessage, String chatMode, ItemStack showcasedItem) {
        // Async callers are rescheduled onto the main server thread with the same arguments, so
        // everything below runs on the main thread.
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(plugin, () -> processChatMessage(player, originalMessage, chatMode, showcasedItem));
            return;
        }

        // The gates run in this order, and each one that fails sends its own notice and drops the
        // message: mute, chat permission, global mute, cooldown, duplicate, the global toggle in
        // the player's own settings, then the text filters.
        if (plugin.getMuteManager().isPlayerMuted(player)) {
            player.sendMessage(messages.getMessage("muted-message"));
            return;
        }

        // hasChatPermission sends the denial message itself; an unknown mode is refused without
        // any message.
        if (!hasChatPermission(player, chatMode)) return;

        if (isChatGlobalMuted && !player.hasPermission("gchat.mutechat.bypass")) {
            player.sendMessage(messages.getMessage("chat-is-muted"));
            return;
        }

        if (!checkCooldown(player)) return;

        // The duplicate test shares the cooldown bypass permission. Example: sending "Hi" right
        // after "hi" is refused, because the comparison ignores case.
        if (config.isBlockDuplicatesEnabled() && !player.hasPermission("gchat.bypass.cooldown")) {
            String lastMsg = lastMessages.get(player.getUniqueId());
            if (lastMsg != null && lastMsg.equalsIgnoreCase(originalMessage)) {
                player.sendMessage(messages.getMessage("message-duplicate"));
                return;
            }
        }
        lastMessages.put(player.getUniqueId(), originalMessage);

        PlayerSettingsManager.PlayerSettings settings = plugin.getSettingsManager().getSettings(player.getUniqueId());

        // A player who turned global chat off in their settings may not send to it either.
        if (chatMode.equalsIgnoreCase("global") && !settings.globalChatEnabled) {
            player.sendMessage(messages.getMessage("global-chat-disabled-self"));
            return;
        }

        String processedMessage = filterTextOnly(player, originalMessage);
        if (processedMessage == null) return;
        // Typed marker characters are dropped, so only the showcase tags below insert showcases.
        processedMessage = processedMessage.replaceAll("[\ue000-\ue002]", "");

        String messageWithMentions = processedMessage;
        Set<Player> mentionedPlayers = new HashSet<>();
        boolean everyonePing = false;

        // When the everyone trigger fires, only the everyone notification goes out later, even if
        // single players were also named.
        if (config.isMentionsEnabled()) {
            if (config.isEveryoneMentionEnabled() && everyonePattern != null && everyonePattern.matcher(processedMessage).find() && player.hasPermission("gchat.chat.everyone")) {
                messageWithMentions = processEveryoneMention(messageWithMentions);
                everyonePing = true;
            }
            if (player.hasPermission("gchat.chat.ping")) {
                messageWithMentions = processPlayerMentions(player, messageWithMentions, mentionedPlayers);
            }
        }

        final String itemPh = config.getItemShowcasePlaceholder();
        final String invPh = config.getInvShowcasePlaceholder();
        final String enderPh = config.getEnderShowcasePlaceholder();

        ItemStack actualShowcasedItem = showcasedItem;

        // The item passed in is used first. Otherwise a clone of the main hand item is taken, so
        // later inventory changes cannot alter what is shown.
        if (config.isItemShowcaseEnabled() && messageWithMentions.contains(itemPh)) {
            if (actualShowcasedItem == null) {
                ItemStack inHand = player.getInventory().getItemInMainHand();
                if (inHand != null && inHand.getType() != Material.AIR) {
                    actualShowcasedItem = inHand.clone();
                }
            }

            // With nothing to show, the whole message is dropped, not just the tag.
            if (actualShowcasedItem == null || actualShowcasedItem.getType() == Material.AIR) {
                player.sendMessage(ChatColorUtils.translateColors(config.getItemEmptyHandMessage(), true, true, true));
                return;
            }

            // On cooldown only the tag is removed and the rest is still sent. Example: "look
            // [item]" becomes "look " with a notice giving the seconds left.
            if (itemCooldown.check(player.getUniqueId(), config.getItemShowcaseCooldown())) {
                messageWithMentions = messageWithMentions.replace(itemPh, "\ue000");
            } else {
                long left = itemCooldown.getRemaining(player.getUniqueId(), config.getItemShowcaseCooldown());
                player.sendMessage(messages.getMessage("tag-cooldown-item").replace("{time}", String.valueOf(left)));
                messageWithMentions = messageWithMentions.replace(itemPh, "");
            }
        }

        // The inventory and ender chest tags follow the item pattern but never cancel the message.
        if (config.isInvShowcaseEnabled() && messageWithMentions.contains(invPh)) {
            if (invCooldown.check(player.getUniqueId(), config.getInvShowcaseCooldown())) {
                messageWithMentions = messageWithMentions.replace(invPh, "\ue001");
            } else {
                long left = invCooldown.getRemaining(player.getUniqueId(), config.getInvShowcaseCooldown());
                player.sendMessage(messages.getMessage("tag-cooldown-inv").replace("{time}", String.valueOf(left)));
                messageWithMentions = messageWithMentions.replace(invPh, "");
            }
        }

        if (config.isEnderShowcaseEnabled() && messageWithMentions.contains(enderPh)) {
            if (enderCooldown.check(player.getUniqueId(), config.getEnderShowcaseCooldown())) {
                messageWithMentions = messageWithMentions.replace(enderPh, "\ue002");
            } else {
                long left = enderCooldown.getRemaining(player.getUniqueId(), config.getEnderShowcaseCooldown());
                player.sendMessage(messages.getMessage("tag-cooldown-ender").replace("{time}", String.valueOf(left)));
                messageWithMentions = messageWithMentions.replace(enderPh, "");
            }
        }

        String standardMessageContent = translatePlayerMessageColors(player, messageWithMentions);

        String rawFormat = getRawFormat(player, chatMode);

        String standardFormat = prepareFormat(player, rawFormat);

        // The hover and click events and the tag cache are built once and shared by the standard
        // and themed builds, so the inventory and item components are made a single time for each
        // message.
        InteractivityEvents interactivity = config.isInteractiveEnabled() ? buildInteractivityEvents(player) : null;
        TagComponentCache tagCache = new TagComponentCache();

        TextComponent standardInteractiveMessage = buildInteractiveMessage(player, standardFormat, standardMessageContent, actualShowcasedItem, interactivity, tagCache);

        // Both send methods give the themed copy only to the sender, so a personal color theme is
        // never seen by other players.
        TextComponent themedInteractiveMessage = standardInteractiveMessage;

        if (!settings.chatColorTheme.isEmpty()) {
            String translatedTheme = ChatColorUtils.translateColors(settings.chatColorTheme, true, true, true);

            String themedFormat = standardFormat;
            String themedMessageContent = translatedTheme + standardMessageContent;

            // In "full" mode the format's own colors are stripped and the theme colors the whole
            // line; otherwise the theme only prefixes the message text.
            if (settings.chatColorMode.equalsIgnoreCase("full")) {
                themedFormat = translatedTheme + ChatColorUtils.stripColors(themedFormat);
            }

            themedInteractiveMessage = buildInteractiveMessage(player, themedFormat, themedMessageContent, actualShowcasedItem, interactivity, tagCache);
        }

        // Markers are turned back into their placeholders so Discord, the chat bubble and the
        // console get readable text.
        String rawForLog = standardMessageContent.replace("\ue000", itemPh)
                .replace("\ue001", invPh)
                .replace("\ue002", enderPh);

        // Any mode other than local is sent as global; hasChatPermission has already refused modes
        // that are neither.
        if (chatMode.equalsIgnoreCase("local")) {
            sendLocalMessage(player, standardInteractiveMessage, themedInteractiveMessage);
        } else {
            sendGlobalMessage(player, standardInteractiveMessage, themedInteractiveMessage);

            if (plugin.getDependencyManager().hasDiscordSRV()) {
                DiscordSRVHook discordHook = plugin.getDiscordSRVHook();
                if (discordHook != null) {
                    discordHook.sendToDiscord(player, rawForLog);
                }
            }
        }

        // Notifications are sent only after the message itself has been delivered.
        if (config.isMentionsEnabled()) {
            if (everyonePing) notifyEveryone(player);
            else if (!mentionedPlayers.isEmpty()) notifyMentionedPlayers(player, mentionedPlayers);
        }

        if (plugin.getChatBubbleManager() != null) {
            plugin.getChatBubbleManager().displayBubble(player, rawForLog);
        }

        // The log file gets the original unfiltered text, while the console gets the processed
        // text with colors stripped.
        if (plugin.getLogManager() != null) plugin.getLogManager().log("[" + chatMode.toUpperCase() + "] " + player.getName() + ": " + originalMessage);
        if (config.isLogToConsoleEnabled()) Bukkit.getLogger().info("[" + chatMode.toUpperCase() + "] " + player.getName() + ": " + ChatColorUtils.stripColors(rawForLog));
    }

    /**
     * Sends to players in the sender's world within the radius, skipping anyone who ignores the
     * sender. The sender gets the themed copy, and the silent notice shows only when no one else
     * was reached.
     */
    public void sendLocalMessage(Player sender, TextComponent standardMessage, TextComponent themedMessage) {
        if (!config.isLocalChatEnabled()) {
            if(config.showDisabledLocalChatMessage()) sender.sendMessage(messages.getMessage("local-chat-disabled"));
            return;
        }

        final int radius = config.getLocalChatRadius();
        // Squared distances avoid a square root. Example: radius 100 gives 10000, so a player 90
        // blocks away (8100) receives the message.
        final double radiusSquared = radius * radius;
        int recipients = 0;

        for (Player target : Bukkit.getOnlinePlayers()) {
            if (plugin.getIgnoreManager().isIgnored(target.getUniqueId(), sender.getUniqueId())) continue;
            if (target.getWorld().equals(sender.getWorld()) && target.getLocation().distanceSquared(sender.getLocation()) <= radiusSquared) {

                if (target.equals(sender)) {
                    target.spigot().sendMessage(themedMessage);
                } else {
                    target.spigot().sendMessage(standardMessage);
                }

                // The sender is not counted, so being alone still leads to the silent notice.
                if (!target.getUniqueId().equals(sender.getUniqueId())) recipients++;
            }
        }
        if (recipients == 0 && config.showLocalChatSilentMessage()) {
            sender.sendMessage(messages.getMessage("local-chat-silent"));
        }
    }

    /**
     * Plain broadcast that honors each player's global toggle but not ignore lists.
     */
    public void sendGlobalMessage(TextComponent message) {
        if (!config.isGlobalChatEnabled()) return;

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!plugin.getSettingsManager().getSettings(player.getUniqueId()).globalChatEnabled) continue;
            player.spigot().sendMessage(message);
        }
    }

    /**
     * Skips targets who ignore the sender or have global chat off; the sender receives the themed
     * copy.
     */
    public void sendGlobalMessage(Player sender, TextComponent standardMessage, TextComponent themedMessage) {
        if (!config.isGlobalChatEnabled()) return;

        for (Player target : Bukkit.getOnlinePlayers()) {
            if (plugin.getIgnoreManager().isIgnored(target.getUniqueId(), sender.getUniqueId())) continue;
            if (!plugin.getSettingsManager().getSettings(target.getUniqueId()).globalChatEnabled) continue;

            if (target.equals(sender)) {
                target.spigot().sendMessage(themedMessage);
            } else {
                target.spigot().sendMessage(standardMessage);
            }
        }
    }

    /**
     * Cuts the colored format at the first %message%. The text before it gets the hover and click
     * events, the player's text gets the prefix's last colors and showcase components, and the
     * text after it is added plain. Without %message% the whole format counts as prefix and the
     * text follows it.
     */
    private TextComponent buildInteractiveMessage(Player player, String format, String messageContent, ItemStack showcasedItem, InteractivityEvents interactivity, TagComponentCache tagCache) {
        Matcher matcher = MSG_GRADIENT_PATTERN.matcher(format);
        if (matcher.find()) {
            String startHex = matcher.group(1);
            String endHex = matcher.group(2);
            if (messageContent != null && !messageContent.isEmpty()) {
                // Only the gradient flag is on here, so the gradient is applied without
                // translating other codes a second time.
                messageContent = ChatColorUtils.translateColors("{#" + startHex + ">}" + messageContent + "{#" + endHex + "<}", false, false, true);
            }
            // The gradient block is reduced to a bare placeholder so the split below finds it.
            format = matcher.replaceFirst("%message%");
        }

        TextComponent root = new TextComponent("");

        // %player_name% survives prepareFormat and is filled in here with the plain name.
        String replacedFormat = format.replace("%player_name%", player.getName());
        String coloredFormat = ChatColorUtils.translateColors(replacedFormat, true, true, true);

        int msgIdx = coloredFormat.indexOf("%message%");
        String prefixPart = msgIdx >= 0 ? coloredFormat.substring(0, msgIdx) : coloredFormat;
        String suffixPart = msgIdx >= 0 ? coloredFormat.substring(msgIdx + "%message%".length()) : "";

        if (!prefixPart.isEmpty()) {
            BaseComponent[] prefixComponents = TextComponent.fromLegacyText(prefixPart);
            if (interactivity != null) {
                for (BaseComponent bc : prefixComponents) {
                    if (interactivity.hoverEvent != null) bc.setHoverEvent(interactivity.hoverEvent);
                    if (interactivity.clickEvent != null) bc.setClickEvent(interactivity.clickEvent);
                }
            }
            for (BaseComponent bc : prefixComponents) {
                root.addExtra(bc);
            }
        }

        if (messageContent != null && !messageContent.isEmpty()) {
            // Each fromLegacyText call starts uncolored, so the prefix's last active colors are
            // put back in front of the message text.
            String lastColors = !prefixPart.isEmpty() ? extractLastColors(prefixPart) : "";
            String finalContent = lastColors + messageContent;
            appendMessageWithItemSupport(root, player, finalContent, showcasedItem, tagCache);
        }

        if (!suffixPart.isEmpty()) {
            BaseComponent[] suffixComponents = TextComponent.fromLegacyText(suffixPart);
            for (BaseComponent bc : suffixComponents) {
                root.addExtra(bc);
            }
        }

        return root;
    }

    /**
     * Scans backward from the end for the last color and any formatting codes after it. Example:
     * "§aHi §lthere" first collects "§l", then reaches "§a" and stops, returning "§a§l". A code
     * with no following character is ignored.
     */
    private String extractLastColors(String input) {
        StringBuilder result = new StringBuilder();
        int length = input.length();

        for (int index = length - 1; index > -1; index--) {
            if (input.charAt(index) == '§' && index < length - 1) {
                char c = input.charAt(index + 1);

                // Защита от поиска HEX-кода на коротких строках
                if (index >= 12 && input.charAt(index - 12) == '§' && (input.charAt(index - 11) == 'x' || input.charAt(index - 11) == 'X')) {
                    return input.substring(index - 12, index + 2) + result.toString();
                } else if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || c == 'r' || c == 'R') {
                    result.insert(0, "§" + c);
                    break;
                } else if ((c >= 'k' && c <= 'o') || (c >= 'K' && c <= 'O')) {
                    result.insert(0, "§" + c);
                }
            }
        }
        return result.toString();
    }

    private void appendMessageWithItemSupport(TextComponent root, Player player, String message, ItemStack showcasedItem, TagComponentCache tagCache) {
        List<BaseComponent> parsedComponents = parseTags(player, message, showcasedItem, tagCache);
        for (BaseComponent c : parsedComponents) {
            root.addExtra(c);
        }
    }

    /**
     * Splits the text at marker characters. Each run of text becomes legacy components prefixed by
     * the colors carried over from the previous run, and each marker becomes a copy of a lazily
     * built cached component.
     */
    private List<BaseComponent> parseTags(Player player, String text, ItemStack showcasedItem, TagComponentCache tagCache) {
        List<BaseComponent> components = new ArrayList<>();
        StringBuilder currentText = new StringBuilder();
        String lastColors = "";

        String itemNoneText = messages.getMessage("item-none");
        String itemEnchantedText = messages.getMessage("item-enchanted");

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\ue000' || c == '\ue001' || c == '\ue002') {

                if (currentText.length() > 0) {
                    String part = currentText.toString();
                    components.addAll(Arrays.asList(TextComponent.fromLegacyText(lastColors + part)));
                    // Colors are measured on the carried-over prefix plus the run, so a run with
                    // no codes of its own keeps the colors from before.
                    lastColors = extractLastColors(lastColors + part);
                    currentText.setLength(0);
                }

                if (c == '\ue000') {
                    if (tagCache.itemComponent == null) {
                        tagCache.itemComponent = ItemUtils.convertItemToComponent(showcasedItem, config.getItemShowcaseFormat(), itemNoneText, itemEnchantedText);
                    }
                    // duplicate() gives each position its own component, so one object is never
                    // attached to more than one parent.
                    components.add(tagCache.itemComponent.duplicate());

                } else if (c == '\ue001') {
                    if (tagCache.invComponent == null) {
                        // The inventory is read the first time a marker needs it and reused for
                        // the rest of the message, including the themed build.
                        tagCache.invComponent = ItemUtils.convertInventoryToComponent(player, player.getInventory().getContents(), config.getInvShowcaseFormat(), config.getInvHoverHeader(), config.getInvHoverEmpty());
                    }
                    components.add(tagCache.invComponent.duplicate());

                } else if (c == '\ue002') {
                    if (tagCache.enderComponent == null) {
                        tagCache.enderComponent = ItemUtils.convertInventoryToComponent(player, player.getEnderChest().getContents(), config.getEnderShowcaseFormat(), config.getEnderHoverHeader(), config.getEnderHoverEmpty());
                    }
                    components.add(tagCache.enderComponent.duplicate());
                }
            } else {
                currentText.append(c);
            }
        }

        if (currentText.length() > 0) {
            components.addAll(Arrays.asList(TextComponent.fromLegacyText(lastColors + currentText.toString())));
        }
        return components;
    }

    /**
     * Hover lines get the name, the LuckPerms prefix and group, then PlaceholderAPI, and are
     * joined with newlines. The click action is looked up by enum name.
     */
    private InteractivityEvents buildInteractivityEvents(Player player) {
        PlaceholderAPIHook papi = plugin.getPlaceholderAPIHook();
        HoverEvent hoverEvent = null;
        ClickEvent clickEvent = null;

        if (config.isInteractiveHoverEnabled()) {
            List<String> lines = config.getInteractiveHoverText();
            StringBuilder hoverText = new StringBuilder();

            LuckPermsHook lpHook = plugin.getLuckPermsHook();
            // Without LuckPerms, or when it returns null, the prefix is empty and the group is
            // "default".
            String prefix = lpHook != null ? lpHook.getPlayerPrefix(player.getUniqueId()) : "";
            String group = lpHook != null ? lpHook.getPlayerGroup(player.getUniqueId(), config.getGroupFormatKeys()) : "default";

            if (prefix == null) prefix = "";
            if (group == null) group = "default";

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                line = line.replace("%player_name%", player.getName())
                        .replace("%luckperms_prefix%", prefix)
                        .replace("%luckperms_group%", group);

                if (papi != null) line = papi.setPlaceholders(player, line);
                hoverText.append(ChatColorUtils.translateColors(line, true, true, true));
                if (i < lines.size() - 1) hoverText.append("\n");
            }
            hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverText.toString())});
        }

        if (config.isInteractiveClickEnabled()) {
            String actionStr = config.getInteractiveClickAction();
            String value = config.getInteractiveClickValue().replace("%player_name%", player.getName());
            try {
                clickEvent = new ClickEvent(ClickEvent.Action.valueOf(actionStr), value);
            } catch (Exception e) {
                clickEvent = new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, value);
            }
        }
        return new InteractivityEvents(hoverEvent, clickEvent);
    }

    /**
     * Either event may be null when its part of the interactive config is disabled.
     */
    private static class InteractivityEvents {
        final HoverEvent hoverEvent;
        final ClickEvent clickEvent;

        InteractivityEvents(HoverEvent hoverEvent, ClickEvent clickEvent) {
            this.hoverEvent = hoverEvent;
            this.clickEvent = clickEvent;
        }
    }

    /**
     * One instance per message; a field stays null until its marker first appears.
     */
    private static class TagComponentCache {
        TextComponent itemComponent;
        TextComponent invComponent;
        TextComponent enderComponent;
    }

    /**
     * The player's group format, or the default one, has %gchat_format% replaced by the local or
     * global base format. Example: "[VIP] %gchat_format%" with "%player_name%: %message%" gives
     * "[VIP] %player_name%: %message%".
     */
    private String getRawFormat(Player player, String chatMode) {
        // Only a mode of exactly lowercase "local" picks the local base format here.
        String baseFormat = chatMode.equals("local") ? config.getLocalChatFormat() : config.getGlobalChatFormat();

        LuckPermsHook lpHook = plugin.getLuckPermsHook();
        String playerGroup = lpHook != null ? lpHook.getPlayerGroup(player.getUniqueId(), config.getGroupFormatKeys()) : null;

        String groupFormat = config.getGroupFormat(playerGroup);
        String finalFormat = groupFormat != null ? groupFormat : config.getDefaultFormat();

        return finalFormat.replace("%gchat_format%", baseFormat != null ? baseFormat : "");
    }

    /**
     * Fills in PlaceholderAPI values, the world name and the LuckPerms prefix and suffix, but
     * leaves %player_name% and %message% for buildInteractiveMessage.
     */
    private String prepareFormat(Player player, String format) {
        LuckPermsHook lpHook = plugin.getLuckPermsHook();
        PlaceholderAPIHook papiHook = plugin.getPlaceholderAPIHook();

        // %player_name% is hidden from PlaceholderAPI, which has its own placeholder of that name,
        // and restored right after.
        format = format.replace("%player_name%", "%%temp_player_name%%");

        if (papiHook != null) {
            format = papiHook.setPlaceholders(player, format);
        }

        format = format.replace("%%temp_player_name%%", "%player_name%");
        format = format.replace("%player_world%", player.getWorld().getName());

        if (format.contains("%luckperms_prefix%")) {
            String prefix = lpHook != null ? lpHook.getPlayerPrefix(player.getUniqueId()) : "";
            if (prefix != null && !prefix.isEmpty()) {
                // A reset after the prefix or suffix keeps its colors from running into the text
                // that follows.
                format = format.replace("%luckperms_prefix%", prefix + "&r");
            } else {
                format = format.replace("%luckperms_prefix%", "");
            }
        }
        if (format.contains("%luckperms_suffix%")) {
            String suffix = lpHook != null ? lpHook.getPlayerSuffix(player.getUniqueId()) : "";
            if (suffix != null && !suffix.isEmpty()) {
                format = format.replace("%luckperms_suffix%", suffix + "&r");
            } else {
                format = format.replace("%luckperms_suffix%", "");
            }
        }
        return format;
    }

    /**
     * Runs moderation, bad words, links and length in that order, and the first null stops the
     * chain. Length is measured after caps lowering and word masking, so it counts the filtered
     * text.
     */
    public String filterTextOnly(Player player, String message) {
        String processed = filterModeration(player, message);
        if (processed == null) return null;
        processed = filterBadWords(player, processed);
        if (processed == null) return null;
        processed = filterLinks(player, processed);
        if (processed == null) return null;
        if (!checkMessageLength(player, processed)) return null;
        return processed;
    }

    public String translatePlayerMessageColors(Player player, String message) {
        return ChatColorUtils.translateColors(message, canUseHex(player), canUseStandard(player), canUseGradients(player));
    }

    /**
     * The filter bypass skips both the IP and caps checks. IP blocking is lifted by the link
     * bypass, and no staff alert is sent for it.
     */
    private String filterModeration(Player player, String message) {
        if (player.hasPermission("gchat.bypass.filter")) return message;

        String cleanForCheck = normalizeForFilter(message);

        if (config.isModBlockIps() && IP_PATTERN.matcher(cleanForCheck).find()) {
            if (!player.hasPermission("gchat.link.bypass")) {
                player.sendMessage(messages.getMessage("ip-blocked"));
                return null;
            }
        }

        if (config.isAntiCapsEnabled() && !player.hasPermission("gchat.bypass.caps")) {
            // Length and letter counts come from the normalized text, so color codes do not count.
            if (cleanForCheck.length() >= config.getAntiCapsMinLength()) {
                int upperCount = 0;
                int lettersCount = 0;

                for (int i = 0; i < cleanForCheck.length(); i++) {
                    char c = cleanForCheck.charAt(i);
                    if (Character.isLetter(c)) {
                        lettersCount++;
                        if (Character.isUpperCase(c)) upperCount++;
                    }
                }

                if (lettersCount > 0) {
                    // Example: "HELLO world" has 5 capitals in 10 letters, so 50 percent; above
                    // the configured maximum the whole message is lowercased and still sent.
                    double percentage = ((double) upperCount / lettersCount) * 100.0;
                    if (percentage > config.getAntiCapsMaxPercentage()) {
                        return message.toLowerCase();
                    }
                }
            }
        }
        return message;
    }

    private String filterLinks(Player player, String message) {
        // Detection runs on normalized text, so color codes or zero-width characters inside a link
        // do not hide it.
        if (config.isModBlockLinks() && !player.hasPermission("gchat.link.bypass")) {
            String cleanForCheck = normalizeForFilter(message);
            if (URL_PATTERN.matcher(cleanForCheck).find()) {
                player.sendMessage(messages.getMessage("illegal-link"));
                sendAlert(player, messages.getMessage("alert-reason-link"), message);
                return null;
            }
        }
        return message;
    }

    private String processEveryoneMention(String message) {
        if (everyonePattern == null) return message;
        String format = ChatColorUtils.translateColors(config.getEveryoneMentionFormat(), true, true, true);
        // quoteReplacement keeps any $ or \ in the configured format literal.
        return everyonePattern.matcher(message).replaceAll(Matcher.quoteReplacement(format));
    }

    /**
     * The mention cooldown is checked once per message, at the first online player named, so a
     * message without a mention does not start it. Names that are offline, unknown or the sender's
     * own are left as typed.
     */
    private String processPlayerMentions(Player sender, String message, Set<Player> mentionedPlayers) {
        Matcher matcher = mentionPattern.matcher(message);
        StringBuffer sb = new StringBuffer();

        int mentionCd = config.getMentionCooldown();
        boolean canMention = false;

        boolean triedToMention = false;

        while (matcher.find()) {
            String mentionedName = matcher.group(1);
            Player mentionedPlayer = Bukkit.getPlayerExact(mentionedName);

            if (mentionedPlayer != null && mentionedPlayer.isOnline() && !mentionedPlayer.equals(sender)) {
                // The cooldown result from the first valid mention is reused for every later name
                // in the same message.
                if (!triedToMention) canMention = mentionCooldown.check(sender.getUniqueId(), mentionCd);
                triedToMention = true;
                if (canMention) {
                    String highlight = ChatColorUtils.translateColors(config.getMentionHighlight().replace("%player%", mentionedName), true, true, true);
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(highlight));
                    mentionedPlayers.add(mentionedPlayer);
                } else {
                    // The original text is quoted so any $ or \ in it stays literal.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(0)));
                }
            } else {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(0)));
            }
        }

        // The notice is sent once, after all names have been examined.
        if (!canMention && triedToMention) {
            long remaining = mentionCooldown.getRemaining(sender.getUniqueId(), mentionCd);
            sender.sendMessage(messages.getMessage("mention-cooldown").replace("{time}", String.valueOf(remaining)));
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Plays the sound and shows the action bar to every online player but the sender, without
     * checking ignore lists or mention settings.
     */
    private void notifyEveryone(Player sender) {
        String soundName = config.getEveryoneMentionSound();
        String actionBarFormat = config.getEveryoneMentionActionBarText();
        boolean soundEnabled = config.isEveryoneMentionSoundEnabled();

        Sound sound = soundEnabled ? SoundUtils.getSound(soundName) : null;

        BaseComponent[] abComponents = TextComponent.fromLegacyText(ChatColorUtils.translateColors(actionBarFormat.replace("%player%", sender.getName()), true, true, true));

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(sender)) continue;
            if (sound != null) p.playSound(p.getLocation(), sound, 1.0f, 1.0f);
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, abComponents);
        }
    }

    /**
     * Goes to every online holder of gchat.alerts; the original message is inserted as typed,
     * without color translation.
     */
    private void sendAlert(Player sender, String reason, String originalMessage) {
        String alertMsg = messages.getMessage("alert-format")
                .replace("%player%", sender.getName())
                .replace("%reason%", reason)
                .replace("%message%", originalMessage);

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("gchat.alerts")) p.sendMessage(alertMsg);
        }
    }

    /**
     * Each mentioned player's own setting picks the sound: NONE gives silence, DEFAULT the
     * configured sound, and three names fixed sounds. Any other value also gives no sound, but the
     * action bar is still sent.
     */
    private void notifyMentionedPlayers(Player sender, Set<Player> mentionedPlayers) {
        float volume = config.getMentionVolume();
        float pitch = config.getMentionPitch();
        String abFormat = config.getMentionActionBarText();

        BaseComponent[] abComponents = TextComponent.fromLegacyText(ChatColorUtils.translateColors(abFormat.replace("%player%", sender.getName()), true, true, true));

        Sound defaultSound = config.isMentionSoundEnabled() ? SoundUtils.getSound(config.getMentionSound()) : null;

        for (Player p : mentionedPlayers) {
            PlayerSettingsManager.PlayerSettings pSettings = plugin.getSettingsManager().getSettings(p.getUniqueId());
            String soundType = pSettings.mentionSound;

            Sound sound = null;
            if (!soundType.equalsIgnoreCase("NONE")) {
                if (soundType.equalsIgnoreCase("DEFAULT")) sound = defaultSound;
                else if (soundType.equalsIgnoreCase("XP")) sound = SoundUtils.getSound("ENTITY_EXPERIENCE_ORB_PICKUP");
                else if (soundType.equalsIgnoreCase("PLING")) sound = SoundUtils.getSound("BLOCK_NOTE_BLOCK_PLING");
                else if (soundType.equalsIgnoreCase("ANVIL")) sound = SoundUtils.getSound("BLOCK_ANVIL_LAND");
            }

            if (sound != null) p.playSound(p.getLocation(), sound, volume, pitch);
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, abComponents);
        }
    }

    /**
     * True when the cooldown is off, bypassed, or not running; otherwise the player is told the
     * seconds left.
     */
    private boolean checkCooldown(Player player) {
        if (config.isMessageCooldownEnabled() && !player.hasPermission("gchat.bypass.cooldown")) {
            int cd = config.getMessageCooldownSeconds();
            if (!messageCooldown.check(player.getUniqueId(), cd)) {
                player.sendMessage(messages.getMessage("message-cooldown").replace("{time}", String.valueOf(messageCooldown.getRemaining(player.getUniqueId(), cd))));
                return false;
            }
        }
        return true;
    }

    /**
     * Matching runs on normalized text, while replacement runs on the real message. With message
     * blocking on, the first hit drops the message and alerts staff; otherwise each hit is masked
     * with "***".
     */
    private String filterBadWords(Player player, String message) {
        if (config.isFilterEnabled() && !player.hasPermission("gchat.bypass.filter")) {
            boolean blockEntireMessage = config.isFilterBlockMessage();
            String originalMsg = message;
            String cleanForCheck = normalizeForFilter(message);

            for (Pattern wordPattern : compiledFilterWordPatterns) {
                if (wordPattern.matcher(cleanForCheck).find()) {
                    if (blockEntireMessage) {
                        player.sendMessage(messages.getMessage("message-blocked"));
                        sendAlert(player, messages.getMessage("alert-reason-badword"), originalMsg);
                        return null;
                    } else {
                        // Word patterns allow codes between letters, so they also match the raw
                        // text. Example: for "bad", the message "b&cad" is masked to "***".
                        message = wordPattern.matcher(message).replaceAll("***");
                    }
                }
            }

            if (config.isFilterRegexEnabled()) {
                for (Pattern pattern : compiledFilterRegexPatterns) {
                    if (pattern.matcher(cleanForCheck).find()) {

                        if (blockEntireMessage) {
                            player.sendMessage(messages.getMessage("message-blocked"));
                            sendAlert(player, messages.getMessage("alert-reason-badword"), originalMsg);
                            return null;
                        } else {
                            // A regex that matched only after normalizing is applied to the
                            // normalized text instead, which drops the player's color codes from
                            // the whole message.
                            Matcher rawMatcher = pattern.matcher(message);
                            if (rawMatcher.find()) {
                                message = rawMatcher.replaceAll("***");
                            } else {
                                Matcher cleanMatcher = pattern.matcher(normalizeForFilter(message));
                                message = cleanMatcher.replaceAll("***");
                            }
                        }
                    }
                }
            }
            return message;
        }
        return message;
    }

    /**
     * Quotes each letter and puts an optional run of color codes or zero-width characters between
     * letters. Example: "ab" gives "(?iu)\Qa\E" + noise + "\Qb\E". There are no word boundaries,
     * so a word also matches inside longer words.
     */
    private String buildFlexibleWordPattern(String word) {
        String noise = "(?:[&§]#[0-9A-Fa-f]{6}|\\{#[0-9A-Fa-f]{6}[><]\\}|[&§][0-9a-fk-orA-FK-ORxX]|[\\u200B-\\u200D\\uFEFF])*";
        StringBuilder sb = new StringBuilder("(?iu)");

        for (int i = 0; i < word.length(); i++) {
            sb.append(Pattern.quote(String.valueOf(word.charAt(i))));
            if (i < word.length() - 1) {
                sb.append(noise);
            }
        }
        return sb.toString();
    }

    private String normalizeForFilter(String message) {
        String stripped = ChatColorUtils.stripColors(message);
        // A null from stripColors is treated as empty text, so no pattern matches.
        if (stripped == null) return "";

        return ZERO_WIDTH_PATTERN.matcher(stripped).replaceAll("");
    }

    private boolean checkMessageLength(Player player, String message) {
        // Color codes still in the text count toward the maximum length.
        if (message.length() > config.getMaxMessageLength() && !player.hasPermission("gchat.bypass.length")) {
            player.sendMessage(messages.getMessage("message-too-long").replace("{max}", String.valueOf(config.getMaxMessageLength())));
            return false;
        }
        return true;
    }

    /**
     * gchat.bypass accepts any mode string. Without it the player needs gchat.use plus the mode's
     * own permission, and a mode that is neither global nor local is refused silently.
     */
    private boolean hasChatPermission(Player player, String chatType) {
        if (player.hasPermission("gchat.bypass")) return true;
        if (!player.hasPermission("gchat.use")) { player.sendMessage(messages.getMessage("no-permission")); return false; }
        if (chatType.equalsIgnoreCase("global") && !player.hasPermission("gchat.global")) { player.sendMessage(messages.getMessage("no-permission")); return false; }
        if (chatType.equalsIgnoreCase("local") && !player.hasPermission("gchat.local")) { player.sendMessage(messages.getMessage("no-permission")); return false; }
        return chatType.equalsIgnoreCase("global") || chatType.equalsIgnoreCase("local");
    }

    /**
     * The three checks feed translateColors as its hex, standard and gradient flags in that order.
     */
    private boolean canUseStandard(Player player) { return player.hasPermission("gchat.color.codes"); }
    private boolean canUseHex(Player player) { return player.hasPermission("gchat.color.hex"); }
    private boolean canUseGradients(Player player) { return player.hasPermission("gchat.gradient"); }

    /**
     * Returns the new state, so true means chat is now muted.
     */
    public boolean toggleChatMute() {
        isChatGlobalMuted = !isChatGlobalMuted;
        return isChatGlobalMuted;
    }
}
