/*
 * Runs the chat pipeline for a Bukkit server. processChatMessage takes a player's line through
 * mute, mode, global-mute, cooldown and duplicate checks, then through moderation, bad-word, link
 * and length filters. It then rewrites mentions, colours the text by permission, builds clickable
 * components from a group-chosen format, and sends them to local or global recipients, with
 * Discord, chat-bubble, log and console side paths. Private messages and replies go through
 * handlePrivateMessage, which records the two players as each other's reply target. Cooldowns,
 * reply targets and last messages are per-UUID maps that reload() clears and cleanUpPlayer()
 * prunes, and one flag holds the chat-wide mute.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.hooks.DiscordSRVHook;
import com.Welvedex.gChat.hooks.LuckPermsHook;
import com.Welvedex.gChat.hooks.PlaceholderAPIHook;
import com.Welvedex.gChat.utils.ChatColorUtils;
import com.Welvedex.gChat.utils.ItemUtils;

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
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ChatManager {

    private final GChat plugin;
    private final ConfigManager config;
    private final MessageManager messages;
    /**
     * Chat-wide mute flag. It starts false for each new manager, reload() leaves it alone, and
     * only toggleChatMute() flips it; processChatMessage lets holders of gchat.mutechat.bypass
     * through while it is set.
     */
    private boolean isChatGlobalMuted = false;

    /**
     * Three separate cooldown trackers, so waiting out one (plain messages, mentions, item
     * showcase) never blocks the others; check(uuid, seconds) returning false means the player is
     * still waiting.
     */
    private final CooldownManager messageCooldown = new CooldownManager();
    private final CooldownManager mentionCooldown = new CooldownManager();
    private final CooldownManager itemCooldown = new CooldownManager();

    /**
     * Maps each player to the partner of their last private message. Both directions are written
     * per message, so either side can use handleReply.
     */
    private final Map<UUID, UUID> replyTarget = new ConcurrentHashMap<>();
    /**
     * Last raw message accepted past the cooldown per player, compared case-insensitively for
     * duplicate blocking.
     */
    private final Map<UUID, String> lastMessages = new ConcurrentHashMap<>();

    private Pattern mentionPattern;
    private Pattern urlPattern;
    private final Pattern ipPattern = Pattern.compile("(?i)((?<![0-9])(?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})[.](?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})[.](?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})[.](?:25[0-5]|2[0-4][0-9]|[0-1]?[0-9]{1,2})(?![0-9]))");

    /**
     * Reads the config and message managers from the plugin, so these must already exist when this
     * is constructed; reload() then compiles the patterns.
     */
    public ChatManager(GChat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
        this.messages = plugin.getMessageManager();
        reload();
    }

    public void reload() {
        // The configured prefix is quoted so it matches literally, followed by a captured 3 to 16
        // character name of ASCII letters, digits or underscores. With prefix "@", "hi @Steve_1!"
        // captures "Steve_1", while "@ab" is too short to match.
        this.mentionPattern = Pattern.compile(Pattern.quote(config.getMentionPrefix()) + "([A-Za-z0-9_]{3,16})");
        // The scheme is optional, so any run of word characters, dots or hyphens ending in a dot
        // and two or more letters matches. For example "shop.example.net/page" matches on its own.
        this.urlPattern = Pattern.compile("(?:(https?)://)?([-\\w_.]+\\.[a-z]{2,})(/\\S*)?", Pattern.CASE_INSENSITIVE);

        // Reloading wipes every cooldown, reply target and remembered message, so players lose
        // their /reply partner and any pending waits.
        messageCooldown.clear();
        mentionCooldown.clear();
        itemCooldown.clear();
        replyTarget.clear();
        lastMessages.clear();
    }

    /**
     * Removes the player's own entries and also every reply target pointing at them, so nobody
     * keeps replying to a UUID that has left.
     */
    public void cleanUpPlayer(UUID uuid) {
        replyTarget.remove(uuid);
        // removeIf on the values view deletes the whole map entries whose value is this player.
        replyTarget.values().removeIf(targetId -> targetId.equals(uuid));

        messageCooldown.remove(uuid);
        mentionCooldown.remove(uuid);
        itemCooldown.remove(uuid);
        lastMessages.remove(uuid);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the two ignore checks (guarded
     * against a null target), the msg permission, target presence, then the sender's mute. Only
     * after all pass are reply targets stored and the messages, spy copies, sound, action bar and
     * log produced.
     */
    public void handlePrivateMessage(Player sender, Player target, String message) {
        if (target != null && plugin.getIgnoreManager().isIgnored(target.getUniqueId(), sender.getUniqueId())) {
            sender.sendMessage("§cЭтот игрок вас игнорирует.");
            return;
        }

        if (target != null && plugin.getIgnoreManager().isIgnored(sender.getUniqueId(), target.getUniqueId())) {
            sender.sendMessage("§cВы не можете писать тому, кто у вас в игноре.");
            return;
        }

        if (!sender.hasPermission("gchat.chat.msg")) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return;
        }

        if (target == null || !target.isOnline()) {
            sender.sendMessage(messages.getMessage("player-not-found"));
            return;
        }

        if (plugin.getMuteManager().isPlayerMuted(sender)) {
            String mutedMsg = messages.getMessage("muted-message");
            // If the looked-up text contains "Message not found", a built-in line is shown instead
            // of the lookup result.
            sender.sendMessage(mutedMsg.contains("Message not found")
                    ? "§cВы заглушены."
                    : mutedMsg);
            return;
        }

        // Storing both directions lets the receiver answer with handleReply without ever having
        // sent to the sender.
        replyTarget.put(sender.getUniqueId(), target.getUniqueId());
        replyTarget.put(target.getUniqueId(), sender.getUniqueId());

        String formatSender = config.getPrivateMessageFormatSender()
                .replace("%sender%", sender.getName())
                .replace("%receiver%", target.getName())
                .replace("%message%", message);
        String formatReceiver = config.getPrivateMessageFormatReceiver()
                .replace("%sender%", sender.getName())
                .replace("%receiver%", target.getName())
                .replace("%message%", message);

        String finalSenderMsg = ChatColorUtils.translateColors(formatSender, true, true, true);
        // fromLegacyText splits the § codes into child components; wrapping them in one parent
        // lets the click and hover set on it cover the whole line.
        TextComponent senderComponent = new TextComponent(TextComponent.fromLegacyText(finalSenderMsg));
        // Clicking puts "/msg <target> " in the sender's chat box; the receiver's copy below
        // suggests a message back to the sender instead.
        senderComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + target.getName() + " "));
        senderComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text("§aНажмите, чтобы написать " + target.getName())}));

        String finalReceiverMsg = ChatColorUtils.translateColors(formatReceiver, true, true, true);
        TextComponent receiverComponent = new TextComponent(TextComponent.fromLegacyText(finalReceiverMsg));
        receiverComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + sender.getName() + " "));
        receiverComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text("§aНажмите, чтобы ответить " + sender.getName())}));

        sender.spigot().sendMessage(senderComponent);
        target.spigot().sendMessage(receiverComponent);

        // Spy copies go as plain text to every online holder of the spy permission except the two
        // players in the conversation.
        if (config.isSocialSpyEnabled()) {
            String spyFormat = config.getSocialSpyFormat()
                    .replace("%sender%", sender.getName())
                    .replace("%receiver%", target.getName())
                    .replace("%message%", message);
            String finalSpyMsg = ChatColorUtils.translateColors(spyFormat, true, true, true);
            String spyPerm = config.getSocialSpyPermission();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission(spyPerm) && !p.getUniqueId().equals(sender.getUniqueId()) && !p.getUniqueId().equals(target.getUniqueId())) {
                    p.sendMessage(finalSpyMsg);
                }
            }
        }

        // The sound name is upper-cased and resolved through Sound.valueOf; an unknown name throws
        // and is swallowed, so a bad name plays nothing rather than failing the message.
        if (plugin.getConfig().getBoolean("private-message.sound-enabled", true)) {
            String soundName = plugin.getConfig().getString("private-message.sound");
            if (soundName != null && !soundName.isEmpty()) {
                try { target.playSound(target.getLocation(), Sound.valueOf(soundName.toUpperCase()), 1f, 1f); }
                catch (Exception ignored) {}
            }
        }

        if (plugin.getConfig().getBoolean("private-message.action-bar.enabled", true)) {
            String abFormat = plugin.getConfig().getString("private-message.action-bar.format", "&aВам пишет %sender%");
            String abText = abFormat.replace("%sender%", sender.getName());
            target.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(ChatColorUtils.translateColors(abText, true, true, true))
            );
        }

        // The logged line holds the raw message text, not the formatted one.
        if (plugin.getLogManager() != null) {
            plugin.getLogManager().log("[MSG] " + sender.getName() + " -> " + target.getName() + ": " + message);
        }
    }

    /**
     * Needs gchat.chat.reply here, then hands off to handlePrivateMessage, so every check there
     * (ignores, gchat.chat.msg, mute) also applies to replies.
     */
    public void handleReply(Player sender, String message) {
        if (!sender.hasPermission("gchat.chat.reply")) {
            sender.sendMessage(messages.getMessage("no-permission"));
            return;
        }
        UUID targetUUID = replyTarget.get(sender.getUniqueId());
        if (targetUUID == null) {
            sender.sendMessage("§cВам некому отвечать.");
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

    /**
     * Each guard returns early, in this order: mute, mode, chat-wide mute, cooldown, duplicate,
     * own global setting, then the three filters and the length check. Only a message passing all
     * of them is built and sent.
     */
    public void processChatMessage(Player player, String originalMessage, String chatMode, ItemStack showcasedItem) {
        if (plugin.getMuteManager().isPlayerMuted(player)) {
            String mutedMsg = messages.getMessage("muted-message");
            player.sendMessage(mutedMsg.contains("Message not found")
                    ? "§cВы заглушены."
                    : mutedMsg);
            return;
        }

        // Fails silently for any mode other than global or local unless the player has
        // gchat.bypass.
        if (!hasChatPermission(player, chatMode)) return;

        if (isChatGlobalMuted && !player.hasPermission("gchat.mutechat.bypass")) {
            player.sendMessage(messages.getMessage("chat-is-muted"));
            return;
        }

        if (!checkCooldown(player)) return;

        // Duplicates share the gchat.bypass.cooldown permission with the cooldown; the comparison
        // ignores case, so "Hi" right after "hi" is blocked.
        if (config.isBlockDuplicatesEnabled() && !player.hasPermission("gchat.bypass.cooldown")) {
            String lastMsg = lastMessages.get(player.getUniqueId());
            if (lastMsg != null && lastMsg.equalsIgnoreCase(originalMessage)) {
                String dupMsg = messages.getMessage("message-duplicate");
                player.sendMessage(dupMsg.contains("not found") ? "§cПожалуйста, не отправляйте одно и то же сообщение повторно." : dupMsg);
                return;
            }
        }

        // Recorded before the settings and filter steps, so a message rejected later still becomes
        // the one the next message is compared against.
        lastMessages.put(player.getUniqueId(), originalMessage);

        PlayerSettingsManager.PlayerSettings settings = plugin.getSettingsManager().getSettings(player.getUniqueId());
        if (chatMode.equalsIgnoreCase("global") && !settings.globalChatEnabled) {
            player.sendMessage("§cВы отключили глобальный чат в настройках (/settings).");
            return;
        }

        // Each filter returns null to reject, and its output feeds the next. The bad-word filter
        // therefore sees text already lowercased by anti-caps.
        String processedMessage = filterModeration(player, originalMessage);
        if (processedMessage == null) return;

        processedMessage = filterBadWords(player, processedMessage);
        if (processedMessage == null) return;

        processedMessage = filterLinks(player, processedMessage);
        if (processedMessage == null) return;

        // Length is measured after filtering, so "***" replacements change the count, but before
        // mention highlights and colour codes are added.
        if (!checkMessageLength(player, processedMessage)) return;

        String messageWithMentions = processedMessage;
        Set<Player> mentionedPlayers = new HashSet<>();
        boolean everyonePing = false;

        if (config.isMentionsEnabled()) {
            String everyoneTrigger = plugin.getConfig().getString("player-mentions.everyone.trigger", "@everyone");
            boolean everyoneEnabled = plugin.getConfig().getBoolean("player-mentions.everyone.enabled", true);

            // The trigger is matched literally and case-insensitively. Without gchat.chat.everyone
            // the text stays as typed and everyonePing stays false, but single-player mentions
            // below are still processed.
            if (everyoneEnabled && Pattern.compile(Pattern.quote(everyoneTrigger), Pattern.CASE_INSENSITIVE).matcher(processedMessage).find()) {
                if (player.hasPermission("gchat.chat.everyone")) {
                    messageWithMentions = processEveryoneMention(player, messageWithMentions, everyoneTrigger);
                    everyonePing = true;
                }
            }
            if (player.hasPermission("gchat.chat.ping")) {
                messageWithMentions = processPlayerMentions(player, messageWithMentions, mentionedPlayers);
            }
        }

        // The three flags come from the player's colour permissions, in the order hex, standard
        // codes, gradients.
        String standardMessageContent = ChatColorUtils.translateColors(
                messageWithMentions,
                canUseHex(player),
                canUseStandard(player),
                canUseGradients(player)
        );

        // getRawFormat chooses the group template and inserts the mode format; prepareFormat then
        // fills in the LuckPerms and PlaceholderAPI values.
        String rawFormat = getRawFormat(player, chatMode);
        String standardFormat = prepareFormat(player, rawFormat);

        // The showcase cooldown is checked once per message, so the themed copy shows the item
        // whenever the standard copy does. While on cooldown, the player is told the wait time and
        // the placeholder stays in the message as plain text.
        if (showcasedItem != null && config.isItemShowcaseEnabled() && standardMessageContent.contains(config.getItemShowcasePlaceholder())
                && !itemCooldown.check(player.getUniqueId(), config.getItemShowcaseCooldown())) {
            long left = itemCooldown.getRemaining(player.getUniqueId(), config.getItemShowcaseCooldown());
            player.sendMessage("§cПодождите " + left + "с перед показом предмета.");
            showcasedItem = null;
        }

        TextComponent standardInteractiveMessage = buildInteractiveMessage(player, standardFormat, standardMessageContent, showcasedItem);

        // Without a theme, the sender receives the same object as everyone else.
        TextComponent themedInteractiveMessage = standardInteractiveMessage;

        // A theme is the player's own colour prefix. In "full" mode the format is stripped of its
        // colours and prefixed, so the whole line takes the theme; in any other mode only the
        // message text is prefixed. The themed copy is only ever sent back to the sender.
        if (!settings.chatColorTheme.isEmpty()) {
            String translatedTheme = ChatColorUtils.translateColors(settings.chatColorTheme, true, true, true);
            String themedFormat = standardFormat;
            String themedMessageContent;

            if (settings.chatColorMode.equalsIgnoreCase("full")) {
                String strippedFormat = ChatColorUtils.stripColors(themedFormat);
                themedFormat = translatedTheme + strippedFormat;
                themedMessageContent = translatedTheme + standardMessageContent;
            } else {
                themedMessageContent = translatedTheme + standardMessageContent;
            }

            themedInteractiveMessage = buildInteractiveMessage(player, themedFormat, themedMessageContent, showcasedItem);
        }

        // "local" is matched case-insensitively; every other mode, including ones let through by
        // gchat.bypass, takes the global path.
        if (chatMode.equalsIgnoreCase("local")) {
            sendLocalMessage(player, standardInteractiveMessage, themedInteractiveMessage);
        } else {
            sendGlobalMessage(player, standardInteractiveMessage, themedInteractiveMessage);

            if (plugin.getDependencyManager().hasDiscordSRV()) {
                DiscordSRVHook discordHook = plugin.getDiscordSRVHook();
                // Discord receives the filtered text, without mention highlights or colour
                // translation.
                if (discordHook != null) discordHook.sendToDiscord(player, processedMessage);
            }

            // Mention sounds and action bars happen only for global messages, and an everyone ping
            // replaces the per-player notifications.
            if (config.isMentionsEnabled()) {
                if (everyonePing) notifyEveryone(player);
                else if (!mentionedPlayers.isEmpty()) notifyMentionedPlayers(player, mentionedPlayers);
            }
        }

        if (plugin.getChatBubbleManager() != null) {
            // runTask hands the bubble to the server's main thread on a later tick.
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getChatBubbleManager().displayBubble(player, standardMessageContent);
            });
        }

        if (plugin.getLogManager() != null) {
            // The log file gets the original unfiltered text, while the console line below uses
            // the filtered text with colours stripped.
            plugin.getLogManager().log("[" + chatMode.toUpperCase() + "] " + player.getName() + ": " + originalMessage);
        }

        if (config.isLogToConsoleEnabled()) {
            Bukkit.getLogger().info("[" + chatMode.toUpperCase() + "] " + player.getName() + ": " + ChatColorUtils.stripColors(processedMessage));
        }
    }

    /**
     * Delivers to players in the sender's world within the configured radius, skipping anyone who
     * ignores the sender; the sender gets the themed copy.
     */
    public void sendLocalMessage(Player sender, TextComponent standardMessage, TextComponent themedMessage) {
        if (!config.isLocalChatEnabled()) {
            if (config.showDisabledLocalChatMessage()) {
                sender.sendMessage(messages.getMessage("local-chat-disabled"));
            }
            return;
        }

        int radius = config.getLocalChatRadius();
        // Squared distances avoid a square root: radius 100 gives 10000, so a player 80 blocks
        // away (6400) is reached.
        double radiusSquared = radius * radius;
        int recipients = 0;

        for (Player target : Bukkit.getOnlinePlayers()) {
            if (plugin.getIgnoreManager().isIgnored(target.getUniqueId(), sender.getUniqueId())) {
                continue;
            }

            if (target.getWorld().equals(sender.getWorld()) && target.getLocation().distanceSquared(sender.getLocation()) <= radiusSquared) {
                if (target.equals(sender)) {
                    target.spigot().sendMessage(themedMessage);
                } else {
                    target.spigot().sendMessage(standardMessage);
                }
                // The sender is not counted, so the silent notice appears when nobody else heard
                // the message, even though the sender saw their own copy.
                if (!target.getUniqueId().equals(sender.getUniqueId())) recipients++;
            }
        }

        if (recipients == 0 && config.showLocalChatSilentMessage()) {
            sender.sendMessage(messages.getMessage("local-chat-silent"));
        }
    }

    /**
     * Broadcasts one prebuilt component to every player with global chat enabled in their
     * settings, with no ignore filtering and no themed copy.
     */
    public void sendGlobalMessage(TextComponent message) {
        if (!config.isGlobalChatEnabled()) return;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!plugin.getSettingsManager().getSettings(player.getUniqueId()).globalChatEnabled) continue;
            player.spigot().sendMessage(message);
        }
    }

    public void sendGlobalMessage(Player sender, TextComponent standardMessage, TextComponent themedMessage) {
        if (!config.isGlobalChatEnabled()) return;
        for (Player target : Bukkit.getOnlinePlayers()) {
            // Receivers who ignore the sender or have global chat switched off are skipped; the
            // sender alone gets the themed component.
            if (plugin.getIgnoreManager().isIgnored(target.getUniqueId(), sender.getUniqueId())) {
                continue;
            }

            if (!plugin.getSettingsManager().getSettings(target.getUniqueId()).globalChatEnabled) continue;
            if (target.equals(sender)) {
                target.spigot().sendMessage(themedMessage);
            } else {
                target.spigot().sendMessage(standardMessage);
            }
        }
    }

    private TextComponent buildInteractiveMessage(Player player, String format, String messageContent, ItemStack showcasedItem) {

        // Detects a gradient wrapped around the message token, such as
        // "{#FF0000>}%message%{#0000FF<}". The message text is then wrapped in those same tags and
        // translated with only gradients enabled, and the tags are removed from the format.
        Pattern msgGradientPattern = Pattern.compile("\\{#([0-9A-Fa-f]{6})>\\}%message%\\{#([0-9A-Fa-f]{6})<\\}");
        Matcher matcher = msgGradientPattern.matcher(format);

        if (matcher.find()) {
            String startHex = matcher.group(1);
            String endHex = matcher.group(2);

            if (messageContent != null && !messageContent.isEmpty()) {
                String gradientTag = "{#" + startHex + ">}" + messageContent + "{#" + endHex + "<}";
                messageContent = ChatColorUtils.translateColors(
                        gradientTag,
                        false,
                        false,
                        true
                );
            }

            // The replacement text has no "$" or backslash, so replaceFirst inserts it literally.
            format = matcher.replaceFirst("%message%");
        }

        TextComponent root = new TextComponent("");
        FileConfiguration cfg = plugin.getConfig();
        boolean interactiveEnabled = cfg.getBoolean("interactive-chat.enabled", true);

        // %player_name% was shielded from PlaceholderAPI in prepareFormat and is filled in here,
        // then the server-side format gets full colour translation.
        String replacedFormat = format.replace("%player_name%", player.getName());
        String coloredFormat = ChatColorUtils.translateColors(replacedFormat, true, true, true);

        // The -1 limit keeps empty trailing parts, so "<%player_name%> %message%" splits into the
        // prefix and "". Only the first two parts are used, and with no token at all the message
        // is appended after the whole format.
        String[] parts = coloredFormat.split("%message%", -1);

        if (parts.length > 0 && !parts[0].isEmpty()) {
            BaseComponent[] prefixComponents = TextComponent.fromLegacyText(parts[0]);
            // Hover and click are attached to the prefix components only, not to the message or
            // the suffix.
            if (interactiveEnabled) applyInteractivity(player, prefixComponents);
            for (BaseComponent bc : prefixComponents) root.addExtra(bc);
        }

        if (messageContent != null && !messageContent.isEmpty()) {
            appendMessageWithItemSupport(root, player, messageContent, showcasedItem);
        }
        if (parts.length > 1 && !parts[1].isEmpty()) {
            BaseComponent[] suffixComponents = TextComponent.fromLegacyText(parts[1]);
            for (BaseComponent bc : suffixComponents) root.addExtra(bc);
        }

        return root;
    }

    /**
     * Each placeholder occurrence becomes its own copy of the item component. For "look [i] and
     * [i]" the -1 split gives ["look ", " and ", ""], producing text, item, text, item. Because
     * every text part is parsed separately, a colour code before the placeholder does not carry
     * past the item.
     */
    private void appendMessageWithItemSupport(TextComponent root, Player player, String message, ItemStack itemTemp) {
        String placeholder = config.getItemShowcasePlaceholder();
        // The placeholder is only turned into an item when an item was passed in (processChatMessage
        // passes none while the showcase is on cooldown) and the showcase is enabled.
        boolean hasItemTag = itemTemp != null && config.isItemShowcaseEnabled() && message.contains(placeholder);

        if (hasItemTag) {
            String[] msgParts = message.split(Pattern.quote(placeholder), -1);

            for (int k = 0; k < msgParts.length; k++) {
                if (!msgParts[k].isEmpty()) {
                    BaseComponent[] parsed = TextComponent.fromLegacyText(msgParts[k]);
                    for (BaseComponent bc : parsed) root.addExtra(bc);
                }
                if (k < msgParts.length - 1) {
                    root.addExtra(ItemUtils.convertItemToComponent(itemTemp, config.getItemShowcaseFormat()));
                }
            }
            return;
        }

        BaseComponent[] parsed = TextComponent.fromLegacyText(message);
        for (BaseComponent bc : parsed) root.addExtra(bc);
    }

    /**
     * Builds one hover event and one click event from config and sets the same pair on every
     * component passed in.
     */
    private void applyInteractivity(Player player, BaseComponent[] components) {
        FileConfiguration cfg = plugin.getConfig();
        PlaceholderAPIHook papi = plugin.getPlaceholderAPIHook();
        HoverEvent hoverEvent = null;
        ClickEvent clickEvent = null;

        // getBoolean without a default reads a missing key as false unless the plugin's default
        // config supplies it, so hover and click are off by default.
        if (cfg.getBoolean("interactive-chat.hover.enabled")) {
            List<String> lines = cfg.getStringList("interactive-chat.hover.text");
            StringBuilder hoverText = new StringBuilder();

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).replace("%player_name%", player.getName());

                if (plugin.getLuckPermsHook() != null) {
                    // In hover lines %luckperms_prefix% is replaced with the player's group name
                    // from the configured keys, not with the LuckPerms prefix; the lookup runs
                    // once per line.
                    String group = plugin.getLuckPermsHook().getPlayerGroup(player.getUniqueId(), config.getGroupFormatKeys());
                    line = line.replace("%luckperms_prefix%", group != null ? group : "");
                } else {
                    line = line.replace("%luckperms_prefix%", "");
                }

                if (papi != null) line = papi.setPlaceholders(player, line);
                hoverText.append(ChatColorUtils.translateColors(line, true, true, true));
                if (i < lines.size() - 1) hoverText.append("\n");
            }
            hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverText.toString())});
        }

        if (cfg.getBoolean("interactive-chat.click.enabled")) {
            String actionStr = cfg.getString("interactive-chat.click.action", "SUGGEST_COMMAND");
            String value = cfg.getString("interactive-chat.click.value", "/msg %player_name% ")
                    .replace("%player_name%", player.getName());
            // An action name that is not a ClickEvent.Action constant falls back to
            // SUGGEST_COMMAND with the same value.
            try {
                clickEvent = new ClickEvent(ClickEvent.Action.valueOf(actionStr), value);
            } catch (Exception e) {
                clickEvent = new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, value);
            }
        }

        for (BaseComponent bc : components) {
            if (hoverEvent != null) bc.setHoverEvent(hoverEvent);
            if (clickEvent != null) bc.setClickEvent(clickEvent);
        }
    }

    /**
     * Picks the group template for the player's LuckPerms group, falling back to the default
     * format when there is no hook, no group or no template. It then fills %gchat_format% with the
     * local format for mode "local" and the global one otherwise, or with "" if that is null.
     */
    private String getRawFormat(Player player, String chatMode) {
        String baseFormat = chatMode.equals("local") ? config.getLocalChatFormat() : config.getGlobalChatFormat();
        LuckPermsHook lpHook = plugin.getLuckPermsHook();
        String playerGroup = lpHook != null ? lpHook.getPlayerGroup(player.getUniqueId(), config.getGroupFormatKeys()) : null;
        String groupFormat = config.getGroupFormat(playerGroup);
        String finalFormat = (groupFormat != null) ? groupFormat : config.getDefaultFormat();
        return finalFormat.replace("%gchat_format%", (baseFormat != null ? baseFormat : ""));
    }

    /**
     * LuckPerms suffix and prefix are filled in first, or blanked when LuckPerms is absent, so
     * PlaceholderAPI never sees them. The world name is filled in last.
     */
    private String prepareFormat(Player player, String format) {
        LuckPermsHook lpHook = plugin.getLuckPermsHook();
        PlaceholderAPIHook papiHook = plugin.getPlaceholderAPIHook();

        if (format.contains("%luckperms_suffix%")) {
            if (lpHook != null) {
                String suffix = lpHook.getPlayerSuffix(player.getUniqueId());
                format = format.replace("%luckperms_suffix%", suffix != null ? suffix : "");
            } else {
                format = format.replace("%luckperms_suffix%", "");
            }
        }

        if (format.contains("%luckperms_prefix%")) {
            if (lpHook != null) {
                String prefix = lpHook.getPlayerPrefix(player.getUniqueId());
                format = format.replace("%luckperms_prefix%", prefix != null ? prefix : "");
            } else {
                format = format.replace("%luckperms_prefix%", "");
            }
        }

        // Shield %player_name% from PlaceholderAPI so it is filled in later
        format = format.replace("%player_name%", "%%temp_player_name%%");

        if (papiHook != null) format = papiHook.setPlaceholders(player, format);

        // Restores the token so buildInteractiveMessage can fill it in.
        format = format.replace("%%temp_player_name%%", "%player_name%");
        format = format.replace("%player_world%", player.getWorld().getName());

        return format;
    }

    /**
     * gchat.bypass.filter skips both the IP check and anti-caps. An IP rejects the message without
     * a staff alert, and anti-caps only lowercases, never rejects.
     */
    private String filterModeration(Player player, String message) {
        if (player.hasPermission("gchat.bypass.filter")) return message;

        if (config.isModBlockIps() && ipPattern.matcher(message).find()) {
            if (!player.hasPermission("gchat.link.bypass")) {
                player.sendMessage("§cРеклама сторонних серверов запрещена.");
                return null;
            }
        }

        if (config.isAntiCapsEnabled() && !player.hasPermission("gchat.bypass.caps")) {
            // The minimum length counts every character, but the percentage counts letters only.
            // With a 50% limit, "HELLO world" (5 of 10) passes, while "HELLO World" (6 of 10, 60%)
            // is lowercased as a whole.
            if (message.length() >= config.getAntiCapsMinLength()) {
                int upperCount = 0;
                int lettersCount = 0;
                for (char c : message.toCharArray()) {
                    if (Character.isLetter(c)) {
                        lettersCount++;
                        if (Character.isUpperCase(c)) {
                            upperCount++;
                        }
                    }
                }
                if (lettersCount > 0) {
                    double percentage = ((double) upperCount / lettersCount) * 100;
                    if (percentage > config.getAntiCapsMaxPercentage()) {
                        return message.toLowerCase();
                    }
                }
            }
        }

        return message;
    }

    /**
     * Any urlPattern match rejects the message, tells the player, and alerts staff with the text
     * as it stood after the earlier filters.
     */
    private String filterLinks(Player player, String message) {
        if (config.isModBlockLinks() && !player.hasPermission("gchat.link.bypass")) {
            if (urlPattern.matcher(message).find()) {
                player.sendMessage(messages.getMessage("illegal-link"));
                sendAlert(player, "Ссылка", message);
                return null;
            }
        }
        return message;
    }

    private String processEveryoneMention(Player sender, String message, String trigger) {
        String format = plugin.getConfig().getString("player-mentions.everyone.format", "&c&l@everyone&r");
        // Replaces every occurrence of the trigger regardless of case; quoteReplacement stops "$"
        // or backslashes in the configured format from being read as group references.
        return message.replaceAll("(?i)" + Pattern.quote(trigger), Matcher.quoteReplacement(ChatColorUtils.translateColors(format, true, true, true)));
    }

    /**
     * Rebuilds the text with appendReplacement and appendTail. Names that are not online, are not
     * exact, or are the sender's own stay as typed; only online players highlighted while off
     * cooldown are added to the set.
     */
    private String processPlayerMentions(Player sender, String message, Set<Player> mentionedPlayers) {
        Matcher matcher = mentionPattern.matcher(message);
        StringBuffer sb = new StringBuffer();

        int mentionCd = config.getMentionCooldown();
        // The cooldown is checked once per message, not once per mention, at the first online
        // player named, so a message without a mention does not start it.
        boolean canMention = false;
        boolean triedToMention = false;

        while (matcher.find()) {
            String mentionedName = matcher.group(1);
            Player mentionedPlayer = Bukkit.getPlayerExact(mentionedName);

            if (mentionedPlayer != null && mentionedPlayer.isOnline() && !mentionedPlayer.equals(sender)) {
                // A failed first check leaves canMention false for the rest of the loop, so every
                // later mention in the message also stays plain.
                if (!triedToMention) canMention = mentionCooldown.check(sender.getUniqueId(), mentionCd);
                triedToMention = true;
                if (canMention) {
                    String highlight = ChatColorUtils.translateColors(config.getMentionHighlight().replace("%player%", mentionedName), true, true, true);
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(highlight));
                    mentionedPlayers.add(mentionedPlayer);
                } else {
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(0)));
                }
            } else {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(0)));
            }
        }

        // The cooldown notice is sent at most once per message, and only when an online player was
        // actually named.
        if (!canMention && triedToMention) {
            long remaining = mentionCooldown.getRemaining(sender.getUniqueId(), mentionCd);
            sender.sendMessage(messages.getMessage("mention-cooldown").replace("{time}", String.valueOf(remaining)));
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Resolves the sound once. An unknown name, or sound-enabled off, leaves it null so only the
     * action bar is sent to each online player other than the sender.
     */
    private void notifyEveryone(Player sender) {
        String soundName = plugin.getConfig().getString("player-mentions.everyone.sound", "BLOCK_NOTE_BLOCK_PLING");
        String actionBarFormat = plugin.getConfig().getString("player-mentions.everyone.action-bar-text", "&cВнимание! Общее упоминание от %player%");
        boolean soundEnabled = plugin.getConfig().getBoolean("player-mentions.everyone.sound-enabled", true);

        Sound sound = null;
        if (soundEnabled) {
            try {
                sound = Sound.valueOf(soundName.toUpperCase());
            } catch (Exception ignored) {}
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.equals(sender)) continue;
            if (sound != null) {
                p.playSound(p.getLocation(), sound, 1.0f, 1.0f);
            }

            String abText = actionBarFormat.replace("%player%", sender.getName());
            abText = ChatColorUtils.translateColors(abText, true, true, true);
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(abText));
        }
    }

    /**
     * Sends the player's name, the reason and the given text to every online holder of
     * gchat.alerts.
     */
    private void sendAlert(Player sender, String reason, String originalMessage) {
        String alertMsg = "§8[§c!§8] §cАлерт §8| §f" + sender.getName() + " §7(" + reason + "): §f" + originalMessage;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("gchat.alerts")) {
                p.sendMessage(alertMsg);
            }
        }
    }

    /**
     * Each mentioned player's own mentionSound setting picks the sound: NONE plays nothing;
     * DEFAULT plays the configured sound if enabled; XP, PLING and ANVIL map to fixed sounds; any
     * other value plays nothing. The action bar is sent in every case.
     */
    private void notifyMentionedPlayers(Player sender, Set<Player> mentionedPlayers) {
        float volume = config.getMentionVolume();
        float pitch = config.getMentionPitch();
        String abFormat = plugin.getConfig().getString("player-mentions.action-bar.text", "&eВас упомянул %player%");

        for (Player p : mentionedPlayers) {
            PlayerSettingsManager.PlayerSettings pSettings = plugin.getSettingsManager().getSettings(p.getUniqueId());
            String soundType = pSettings.mentionSound;

            Sound sound = null;

            if (!soundType.equalsIgnoreCase("NONE")) {
                if (soundType.equalsIgnoreCase("DEFAULT")) {
                    if (plugin.getConfig().getBoolean("player-mentions.sound-enabled", true)) {
                        try {
                            sound = Sound.valueOf(config.getMentionSound().toUpperCase());
                        } catch (Exception ignored) {}
                    }
                } else {
                    try {
                        if (soundType.equalsIgnoreCase("XP")) sound = Sound.ENTITY_EXPERIENCE_ORB_PICKUP;
                        else if (soundType.equalsIgnoreCase("PLING")) sound = Sound.BLOCK_NOTE_BLOCK_PLING;
                        else if (soundType.equalsIgnoreCase("ANVIL")) sound = Sound.BLOCK_ANVIL_LAND;
                    } catch (Exception ignored) {}
                }
            }

            if (sound != null) {
                p.playSound(p.getLocation(), sound, volume, pitch);
            }

            String abText = abFormat.replace("%player%", sender.getName());
            abText = ChatColorUtils.translateColors(abText, true, true, true);
            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(abText));
        }
    }

    /**
     * Returns true when the message may go out; otherwise it tells the player the remaining
     * seconds through the {time} placeholder.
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
     * Listed words are replaced with "***" case-insensitively, so with word "bad", "so BAD"
     * becomes "so ***". Regex patterns are then compiled on every message and used as written; an
     * invalid pattern is logged and skipped each time. With block-message on, any hit rejects the
     * message and alerts staff with the unfiltered text; otherwise the censored text continues.
     */
    private String filterBadWords(Player player, String message) {
        if (config.isFilterEnabled() && !player.hasPermission("gchat.bypass.filter")) {
            boolean isBlocked = false;
            String originalMsg = message;
            for (String word : config.getFilterWords()) {
                if (message.toLowerCase().contains(word.toLowerCase())) {
                    isBlocked = true;
                    message = message.replaceAll("(?i)" + Pattern.quote(word), "***");
                }
            }

            if (config.isFilterRegexEnabled()) {
                for (String patternStr : config.getFilterRegexPatterns()) {
                    try {
                        Pattern pattern = Pattern.compile(patternStr);
                        Matcher matcher = pattern.matcher(message);
                        if (matcher.find()) {
                            isBlocked = true;
                            message = matcher.replaceAll("***");
                        }
                    } catch (Exception e) {
                        plugin.getLogger().warning("Ошибка в регулярном выражении фильтра: " + patternStr);
                    }
                }
            }

            if (isBlocked && config.isFilterBlockMessage()) {
                String blockMsg = messages.getMessage("message-blocked");
                player.sendMessage(blockMsg.contains("not found") ? "§cВаше сообщение заблокировано фильтром." : blockMsg);

                sendAlert(player, "Запрещенное слово", originalMsg);

                return null;
            }
            return message;
        }
        return message;
    }

    private boolean checkMessageLength(Player player, String message) {
        // gchat.bypass.length lifts the limit; the configured maximum fills {max} in the notice.
        if (message.length() > config.getMaxMessageLength() && !player.hasPermission("gchat.bypass.length")) {
            player.sendMessage(messages.getMessage("message-too-long").replace("{max}", String.valueOf(config.getMaxMessageLength())));
            return false;
        }
        return true;
    }

    /**
     * gchat.bypass admits any mode string; otherwise only "global" and "local" in any case are
     * accepted.
     */
    private boolean hasChatPermission(Player player, String chatType) {
        if (player.hasPermission("gchat.bypass")) return true;
        return chatType.equalsIgnoreCase("global") || chatType.equalsIgnoreCase("local");
    }

    /**
     * These three permission checks feed the hex, standard and gradient flags of translateColors
     * in processChatMessage.
     */
    private boolean canUseStandard(Player player) {
        return player.hasPermission("gchat.color.codes");
    }

    private boolean canUseHex(Player player) {
        return player.hasPermission("gchat.color.hex");
    }

    private boolean canUseGradients(Player player) {
        return player.hasPermission("gchat.gradient");
    }

    /**
     * Flips the chat-wide mute and returns the new state, where true means chat is now muted; the
     * state lives only in this manager.
     */
    public boolean toggleChatMute() {
        isChatGlobalMuted = !isChatGlobalMuted;
        return isChatGlobalMuted;
    }
}
