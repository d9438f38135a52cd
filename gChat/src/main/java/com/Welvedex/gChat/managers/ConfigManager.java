/*
 * Loads three YAML files and copies their settings into typed fields that the rest of the plugin
 * reads through getters: the plugin's main config, broadcast.yml and integrations.yml. On
 * construction and on every reload, loadConfigs writes any missing file from the plugin's bundled
 * resources and reads all three from disk. It then calls cacheValues, which reads each key and
 * falls back to a built-in default wherever the code supplies one. Join, first-join, quit and
 * death messages are not cached; each call looks them up in the main configuration object that the
 * last load produced. Collections handed to callers are read-only views built during that load.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One instance holds all three configurations. Every caller sees the same cached fields, and those
 * fields change only when loadConfigs runs again.
 */
public class ConfigManager {
    /**
     * Owning plugin, used for its data folder, its default-config handling and its bundled
     * resources.
     */
    private final GChat plugin;

    /**
     * Main configuration object returned by the plugin after reloadConfig. It is replaced on each
     * load, and the join, quit and death-message lookups read it directly rather than through
     * cached fields.
     */
    private FileConfiguration config;
    /**
     * Parsed broadcast.yml. Its keys are read at the file's root, and the object is also exposed
     * raw through getBroadcastConfig.
     */
    private FileConfiguration broadcastConfig;
    /**
     * Parsed integrations.yml. It supplies the Discord, Towny and mute-hook settings; none of
     * those come from the main config.
     */
    private FileConfiguration integrationsConfig;

    /**
     * The same File objects are used for the existence check, the resource copy and the load, so
     * all three steps target one path in the data folder.
     */
    private File broadcastFile;
    private File integrationsFile;

    private boolean pluginEnabled;
    private String language;
    private String defaultChatMode;
    private boolean logToConsole;
    /**
     * Read from reload-cooldown with a default of 5; this class only stores and exposes it.
     */
    private int reloadCooldown;

    private boolean playerSettingsEnabled;
    private boolean advancementsDisableVanilla;
    private boolean advancementsAnnounceCustomDatapacks;
    private boolean modBlockLinks;
    private boolean modBlockIps;

    private boolean antiCapsEnabled;
    private int antiCapsMinLength;
    /**
     * Read from moderation.anti-caps.max-percentage (default 70) and exposed next to
     * antiCapsMinLength (default 5). This class does not use the pair itself.
     */
    private int antiCapsMaxPercentage;

    private boolean chatBubblesEnabled;
    private String chatBubbleFormat;
    private int chatBubbleTime;
    /**
     * Kept as a double (default 2.3), unlike the other bubble numbers, which are ints.
     */
    private double chatBubbleHeight;
    private int chatBubbleLineLength;
    private boolean chatBubbleStripColors;

    private boolean localChatEnabled;
    /**
     * Read from local-chat.radius with a default of 100. Units are whatever the consumer applies.
     */
    private int localChatRadius;
    private String localChatFormat;
    private boolean showLocalChatSilentMessage;
    private boolean showDisabledLocalChatMessage;

    private boolean globalChatEnabled;
    private String globalChatFormat;

    private String defaultFormat;
    /**
     * Maps lowercased group name to format string. It starts as an empty map so the field is never
     * null, and each cacheValues run replaces it wholesale.
     */
    private Map<String, String> groupFormats = Collections.emptyMap();
    /**
     * Lowercased union of the group names found under group-formats, join-messages,
     * first-join-messages and quit-messages. It is rebuilt on each load.
     */
    private Set<String> groupFormatKeys = Collections.emptySet();

    private boolean interactiveEnabled;
    private boolean interactiveHoverEnabled;
    /**
     * Hover lines, in the order they appear in the config list.
     */
    private List<String> interactiveHoverText = Collections.emptyList();
    private boolean interactiveClickEnabled;
    private String interactiveClickAction;
    private String interactiveClickValue;

    private boolean itemShowcaseEnabled;
    private String itemShowcasePlaceholder;
    private String itemShowcaseFormat;
    private String itemEmptyHandMessage;
    private int itemShowcaseCooldown;

    // Инвентарь (Inv)
    private boolean invShowcaseEnabled;
    private String invShowcasePlaceholder;
    private String invShowcaseFormat;
    private String invHoverHeader;
    private String invHoverEmpty;
    private int invShowcaseCooldown;

    // Эндерчест (Ender)
    private boolean enderShowcaseEnabled;
    private String enderShowcasePlaceholder;
    private String enderShowcaseFormat;
    private String enderHoverHeader;
    private String enderHoverEmpty;
    private int enderShowcaseCooldown;

    private boolean privateMessageEnabled;
    private String pmFormatSender;
    private String pmFormatReceiver;
    private boolean pmSoundEnabled;
    private String pmSound;
    private boolean pmActionBarEnabled;
    private String pmActionBarFormat;

    private boolean socialSpyEnabled;
    private String socialSpyFormat;
    private String socialSpyPermission;

    // Упоминания (Mentions)
    private boolean mentionsEnabled;
    private String mentionPrefix;
    private String mentionHighlight;
    private boolean mentionSoundEnabled;
    private String mentionSound;
    /**
     * Volume and pitch are read as doubles and narrowed to float. The defaults are 1.0 and 1.5,
     * and both convert exactly.
     */
    private float mentionVolume;
    private float mentionPitch;
    private int mentionCooldown;
    private String mentionActionBarText;

    private boolean everyoneMentionEnabled;
    private String everyoneMentionTrigger;
    private String everyoneMentionFormat;
    private boolean everyoneMentionSoundEnabled;
    private String everyoneMentionSound;
    private String everyoneMentionActionBarText;

    private int maxMessageLength;
    private boolean messageCooldownEnabled;
    private int messageCooldownSeconds;
    private boolean blockDuplicatesEnabled;

    private boolean filterEnabled;
    private boolean filterBlockMessage;
    /**
     * Plain filter words, kept separate from the regex patterns below. Which list applies is
     * governed by filterEnabled and filterRegexEnabled.
     */
    private List<String> filterWords = Collections.emptyList();
    private boolean filterRegexEnabled;
    private List<String> filterRegexPatterns = Collections.emptyList();

    // Команды
    private List<String> blockedCommands = Collections.emptyList(); // Чёрный список
    /**
     * No config key sets this; cacheValues derives it from whether blockedCommands has any
     * entries.
     */
    private boolean blockCommandsEnabled; // Быстрая проверка

    private boolean deathMessagesEnabled;
    private boolean hideDefaultDeathMessage;

    private boolean discordEnabled;
    private String discordChatFormat;
    private boolean mcToDiscordEnabled;
    private boolean discordToMcEnabled;

    private boolean townyEnabled;
    private boolean townyPreferTag;
    private String townyFormatTown;
    private String townyFormatNation;
    private String townyFormatBoth;

    // Мут
    private boolean essentialsMuteEnabled;
    /**
     * Both mute-hook flags come from integrations.yml under mute-hooks and default to true.
     */
    private boolean advancedBanMuteEnabled;

    // Рассылка
    private boolean broadcastEnabled;
    private int broadcastInterval;
    /**
     * Broadcast message lines from broadcast.yml. An absent messages key leaves this empty rather
     * than null.
     */
    private List<String> broadcastMessages = Collections.emptyList();
    private String broadcastHeader;
    private String broadcastFooter;

    /**
     * The constructor loads everything immediately, so every getter returns loaded values once
     * construction returns. Any exception thrown while loading propagates out of the constructor.
     */
    public ConfigManager(GChat plugin) {
        this.plugin = plugin;
        loadConfigs();
    }

    /**
     * The main config is written and reloaded first, then the two extra files are created and
     * parsed, and cacheValues runs last. That order matters because cacheValues reads all three
     * configuration objects. If it ran earlier on the first load, broadcastConfig and
     * integrationsConfig would still be null.
     */
    public void loadConfigs() {
        // saveDefaultConfig writes the bundled config.yml only when none exists, so a server
        // owner's edits are kept. reloadConfig then re-reads the file from disk, so getConfig
        // returns its current contents instead of the previously held object.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        this.broadcastFile = new File(plugin.getDataFolder(), "broadcast.yml");
        // saveResource with replace set to false copies the bundled broadcast.yml only when the
        // file is absent; an existing file is left untouched.
        if (!broadcastFile.exists()) plugin.saveResource("broadcast.yml", false);
        // loadConfiguration parses the file into a new object with no bundled defaults attached.
        // Missing keys in this file therefore get only the defaults written in cacheValues.
        this.broadcastConfig = YamlConfiguration.loadConfiguration(broadcastFile);

        this.integrationsFile = new File(plugin.getDataFolder(), "integrations.yml");
        // Same create-if-missing step as broadcast.yml, applied to integrations.yml.
        if (!integrationsFile.exists()) plugin.saveResource("integrations.yml", false);
        this.integrationsConfig = YamlConfiguration.loadConfiguration(integrationsFile);

        cacheValues();
    }

    /**
     * A reload is a full load. It re-creates any deleted file from the bundled copy, replaces all
     * three configuration objects and recaches every field.
     */
    public void reloadConfigs() {
        loadConfigs();
    }

    /**
     * Reads every cached setting and must run after all three configuration objects are assigned.
     * Keys read without an explicit default take the configuration's own defaults if it has any,
     * otherwise false for booleans and null for strings. Examples are
     * interactive-chat.hover.enabled and private-message.format-to-sender.
     */
    private void cacheValues() {
        this.pluginEnabled = config.getBoolean("enabled", true);
        this.language = config.getString("language", "ru");
        this.defaultChatMode = config.getString("default-chat-mode", "local");
        this.logToConsole = config.getBoolean("log-to-console", true);
        this.reloadCooldown = config.getInt("reload-cooldown", 5);
        // Only the enabled flag of player-settings is cached here.
        this.playerSettingsEnabled = config.getBoolean("player-settings.enabled", true);

        this.advancementsDisableVanilla = config.getBoolean("advancements.disable-vanilla-announcements", true);
        this.advancementsAnnounceCustomDatapacks = config.getBoolean("advancements.announce-custom-datapacks", false);

        this.modBlockLinks = config.getBoolean("moderation.block-links", true);
        this.modBlockIps = config.getBoolean("moderation.block-ips", true);

        this.antiCapsEnabled = config.getBoolean("moderation.anti-caps.enabled", true);
        this.antiCapsMinLength = config.getInt("moderation.anti-caps.min-length", 5);
        this.antiCapsMaxPercentage = config.getInt("moderation.anti-caps.max-percentage", 70);

        // Облачка
        this.chatBubblesEnabled = config.getBoolean("chat-bubbles.enabled", true);
        this.chatBubbleFormat = config.getString("chat-bubbles.format", "&f%message%");
        this.chatBubbleTime = config.getInt("chat-bubbles.display-time", 5);
        this.chatBubbleHeight = config.getDouble("chat-bubbles.height-offset", 2.3);
        this.chatBubbleLineLength = config.getInt("chat-bubbles.line-length", 40);
        this.chatBubbleStripColors = config.getBoolean("chat-bubbles.strip-colors", false);

        // Локальный/Глобальный
        this.localChatEnabled = config.getBoolean("local-chat.enabled", true);
        this.localChatRadius = config.getInt("local-chat.radius", 100);
        this.localChatFormat = config.getString("local-chat.format", "&8[L]");
        this.showLocalChatSilentMessage = config.getBoolean("local-chat.show-silent-message", true);
        this.showDisabledLocalChatMessage = config.getBoolean("local-chat.show-disabled-local-chat", true);
        this.globalChatEnabled = config.getBoolean("global-chat.enabled", true);
        this.globalChatFormat = config.getString("global-chat.format", "&8[G]");
        this.defaultFormat = config.getString("default-format", "%gchat_format% &7%player_name% &8» &f%message%");

        // Группы
        Map<String, String> formatsMap = new HashMap<>();
        // Only the direct children of group-formats are read, because getKeys is called with
        // false. A child whose getString result is null is skipped and never enters the map.
        ConfigurationSection groupSec = config.getConfigurationSection("group-formats");
        if (groupSec != null) {
            for (String key : groupSec.getKeys(false)) {
                String val = groupSec.getString(key);
                // Keys are lowercased so getGroupFormat can match regardless of case. If two keys
                // differ only in case, such as VIP and vip, the one iterated later overwrites the
                // earlier in the map.
                if (val != null) formatsMap.put(key.toLowerCase(), val);
            }
        }
        // Replaced as a whole rather than mutated, so a caller holding the previous map keeps the
        // old contents.
        this.groupFormats = Collections.unmodifiableMap(formatsMap);

        // Ключи групп из форматов и сообщений входа/выхода
        Set<String> keys = new HashSet<>();
        // The union means a group that has only a join or quit message, with no chat format, still
        // appears in the key set. A literal default key under any of these sections is collected
        // like any other group name.
        if (groupSec != null) keys.addAll(groupSec.getKeys(false));
        // The isConfigurationSection check guards the getConfigurationSection call that follows.
        // For a missing path or a scalar value that call returns null, which would fail on
        // getKeys.
        if (config.isConfigurationSection("join-messages")) keys.addAll(config.getConfigurationSection("join-messages").getKeys(false));
        if (config.isConfigurationSection("first-join-messages")) keys.addAll(config.getConfigurationSection("first-join-messages").getKeys(false));
        if (config.isConfigurationSection("quit-messages")) keys.addAll(config.getConfigurationSection("quit-messages").getKeys(false));

        // Duplicates collapse after lowercasing. For example, vip under group-formats and VIP
        // under quit-messages yield the single entry vip.
        Set<String> lowerKeys = new HashSet<>(keys.size());
        for (String k : keys) lowerKeys.add(k.toLowerCase());
        this.groupFormatKeys = Collections.unmodifiableSet(lowerKeys);

        // Интерактивы
        this.interactiveEnabled = config.getBoolean("interactive-chat.enabled", true);
        this.interactiveHoverEnabled = config.getBoolean("interactive-chat.hover.enabled");
        // An absent path gives an empty list, so the wrapped view is empty rather than null.
        this.interactiveHoverText = Collections.unmodifiableList(config.getStringList("interactive-chat.hover.text"));
        this.interactiveClickEnabled = config.getBoolean("interactive-chat.click.enabled");
        // The click action defaults to SUGGEST_COMMAND. The value string defaults to a /msg
        // command with the player-name placeholder and a trailing space.
        this.interactiveClickAction = config.getString("interactive-chat.click.action", "SUGGEST_COMMAND");
        this.interactiveClickValue = config.getString("interactive-chat.click.value", "/msg %player_name% ");

        // Предметы [item]
        this.itemShowcaseEnabled = config.getBoolean("interactive-chat.item-showcase.enabled", true);
        this.itemShowcasePlaceholder = config.getString("interactive-chat.item-showcase.placeholder", "[item]");
        this.itemShowcaseFormat = config.getString("interactive-chat.item-showcase.format", "&8[&f%amount%x %item_name%&8]");
        this.itemEmptyHandMessage = config.getString("interactive-chat.item-showcase.empty-hand-message", "&cУ вас в руке ничего нет!");
        this.itemShowcaseCooldown = config.getInt("interactive-chat.item-showcase.cooldown", 10);

        // Инвентарь [inv]
        this.invShowcaseEnabled = config.getBoolean("interactive-chat.inv-showcase.enabled", true);
        this.invShowcasePlaceholder = config.getString("interactive-chat.inv-showcase.placeholder", "[inv]");
        this.invShowcaseFormat = config.getString("interactive-chat.inv-showcase.format", "&8[&bИнвентарь %player_name%&8]");
        this.invHoverHeader = config.getString("interactive-chat.inv-showcase.hover-header", "&eИнвентарь:");
        this.invHoverEmpty = config.getString("interactive-chat.inv-showcase.hover-empty", "&7Пусто");
        this.invShowcaseCooldown = config.getInt("interactive-chat.inv-showcase.cooldown", 15);

        // Эндерчест [ender]
        this.enderShowcaseEnabled = config.getBoolean("interactive-chat.ender-showcase.enabled", true);
        this.enderShowcasePlaceholder = config.getString("interactive-chat.ender-showcase.placeholder", "[ender]");
        this.enderShowcaseFormat = config.getString("interactive-chat.ender-showcase.format", "&8[&dЭндерчест %player_name%&8]");
        this.enderHoverHeader = config.getString("interactive-chat.ender-showcase.hover-header", "&5Эндерчест:");
        this.enderHoverEmpty = config.getString("interactive-chat.ender-showcase.hover-empty", "&7Пусто");
        this.enderShowcaseCooldown = config.getInt("interactive-chat.ender-showcase.cooldown", 15);

        // ЛС
        this.privateMessageEnabled = config.getBoolean("private-message.enabled", true);
        // The sender and receiver formats and the sound have no explicit defaults. They can be
        // null when both the file and the configuration's defaults lack the key.
        this.pmFormatSender = config.getString("private-message.format-to-sender");
        this.pmFormatReceiver = config.getString("private-message.format-to-receiver");
        this.pmSoundEnabled = config.getBoolean("private-message.sound-enabled", true);
        this.pmSound = config.getString("private-message.sound");
        this.pmActionBarEnabled = config.getBoolean("private-message.action-bar.enabled", true);
        this.pmActionBarFormat = config.getString("private-message.action-bar.format", "&aВам пишет %sender%");

        this.socialSpyEnabled = config.getBoolean("social-spy.enabled", true);
        this.socialSpyFormat = config.getString("social-spy.format", "&8[&cSpy&8] &f%sender% &7-> &f%receiver%&7: &f%message%");
        // The permission node name defaults to gchat.socialspy. It is only stored here; no check
        // happens in this class.
        this.socialSpyPermission = config.getString("social-spy.permission", "gchat.socialspy");

        this.mentionsEnabled = config.getBoolean("player-mentions.enabled", true);
        this.mentionPrefix = config.getString("player-mentions.prefix", "@");
        // The highlight format and the mention sound are read without explicit defaults, unlike
        // most mention settings.
        this.mentionHighlight = config.getString("player-mentions.highlight-format");
        this.mentionSoundEnabled = config.getBoolean("player-mentions.sound-enabled", true);
        this.mentionSound = config.getString("player-mentions.sound");
        this.mentionVolume = (float) config.getDouble("player-mentions.sound-volume", 1.0);
        this.mentionPitch = (float) config.getDouble("player-mentions.sound-pitch", 1.5);
        this.mentionCooldown = config.getInt("player-mentions.cooldown", 5);
        this.mentionActionBarText = config.getString("player-mentions.action-bar.text", "&eВас упомянул %player%");

        this.everyoneMentionEnabled = config.getBoolean("player-mentions.everyone.enabled", true);
        // The trigger text is configurable and defaults to @everyone. Its display format and
        // action-bar text are read separately.
        this.everyoneMentionTrigger = config.getString("player-mentions.everyone.trigger", "@everyone");
        this.everyoneMentionFormat = config.getString("player-mentions.everyone.format", "&c&l@everyone&r");
        this.everyoneMentionSoundEnabled = config.getBoolean("player-mentions.everyone.sound-enabled", true);
        this.everyoneMentionSound = config.getString("player-mentions.everyone.sound", "BLOCK_NOTE_BLOCK_PLING");
        this.everyoneMentionActionBarText = config.getString("player-mentions.everyone.action-bar-text", "&cВнимание! Общее упоминание от %player%");

        // Лимиты и фильтры
        this.maxMessageLength = config.getInt("max-message-length", 256);
        this.messageCooldownEnabled = config.getBoolean("message-cooldown.enabled", true);
        this.messageCooldownSeconds = config.getInt("message-cooldown.seconds", 3);
        this.blockDuplicatesEnabled = config.getBoolean("message-cooldown.block-duplicates", true);

        this.filterEnabled = config.getBoolean("filter.enabled", true);
        this.filterBlockMessage = config.getBoolean("filter.block-message", false);
        this.filterWords = Collections.unmodifiableList(config.getStringList("filter.words"));
        this.filterRegexEnabled = config.getBoolean("filter.regex-enabled", false);
        // The regex patterns are stored as raw strings; nothing is compiled or validated here.
        this.filterRegexPatterns = Collections.unmodifiableList(config.getStringList("filter.regex-patterns"));

        // Заблокированные команды
        this.blockedCommands = Collections.unmodifiableList(config.getStringList("blocked-commands"));
        // Commands are blocked exactly when at least one is listed. An empty or absent
        // blocked-commands list turns the flag off, and there is no separate switch.
        this.blockCommandsEnabled = !blockedCommands.isEmpty();

        this.deathMessagesEnabled = config.getBoolean("death-messages.enabled", true);
        this.hideDefaultDeathMessage = config.getBoolean("death-messages.hide-default-message", true);

        // Интеграции
        this.discordEnabled = integrationsConfig.getBoolean("discord.enabled", false);
        this.discordChatFormat = integrationsConfig.getString("discord.format");
        this.mcToDiscordEnabled = integrationsConfig.getBoolean("discord.mc-to-discord", true);
        this.discordToMcEnabled = integrationsConfig.getBoolean("discord.discord-to-mc", true);

        this.townyEnabled = integrationsConfig.getBoolean("towny.enabled", true);
        this.townyPreferTag = integrationsConfig.getBoolean("towny.prefer-tag", true);
        // The three Towny formats have no explicit defaults and may be null.
        this.townyFormatTown = integrationsConfig.getString("towny.formats.town");
        this.townyFormatNation = integrationsConfig.getString("towny.formats.nation");
        this.townyFormatBoth = integrationsConfig.getString("towny.formats.both");

        this.essentialsMuteEnabled = integrationsConfig.getBoolean("mute-hooks.essentials", true);
        this.advancedBanMuteEnabled = integrationsConfig.getBoolean("mute-hooks.advancedban", true);

        // Рассылка
        this.broadcastEnabled = broadcastConfig.getBoolean("enabled", false);
        this.broadcastInterval = broadcastConfig.getInt("interval", 300);
        this.broadcastMessages = Collections.unmodifiableList(broadcastConfig.getStringList("messages"));
        this.broadcastHeader = broadcastConfig.getString("header", "");
        this.broadcastFooter = broadcastConfig.getString("footer", "");
    }

    // Геттеры
    public boolean isPluginEnabled() { return pluginEnabled; }
    public String getLanguage() { return language; }
    public String getDefaultChatMode() { return defaultChatMode; }
    public boolean isLogToConsoleEnabled() { return logToConsole; }
    public boolean isPlayerSettingsEnabled() { return playerSettingsEnabled; }

    public boolean isAdvancementsDisableVanilla() { return advancementsDisableVanilla; }
    public boolean isAdvancementsAnnounceCustomDatapacks() { return advancementsAnnounceCustomDatapacks; }
    public boolean isModBlockLinks() { return modBlockLinks; }
    public boolean isModBlockIps() { return modBlockIps; }
    public boolean isAntiCapsEnabled() { return antiCapsEnabled; }
    public int getAntiCapsMinLength() { return antiCapsMinLength; }
    public int getAntiCapsMaxPercentage() { return antiCapsMaxPercentage; }
    public boolean isChatBubblesEnabled() { return chatBubblesEnabled; }
    public String getChatBubbleFormat() { return chatBubbleFormat; }
    public int getChatBubbleTime() { return chatBubbleTime; }
    public double getChatBubbleHeight() { return chatBubbleHeight; }
    public int getChatBubbleLineLength() { return chatBubbleLineLength; }
    public boolean isChatBubbleStripColors() { return chatBubbleStripColors; }
    public boolean isLocalChatEnabled() { return localChatEnabled; }
    public int getLocalChatRadius() { return localChatRadius; }
    public String getLocalChatFormat() { return localChatFormat; }
    public boolean showLocalChatSilentMessage() { return showLocalChatSilentMessage; }
    public boolean showDisabledLocalChatMessage() { return showDisabledLocalChatMessage; }
    public boolean isGlobalChatEnabled() { return globalChatEnabled; }
    public String getGlobalChatFormat() { return globalChatFormat; }
    public String getDefaultFormat() { return defaultFormat; }
    /**
     * Lowercases the argument to match the keys stored when caching, so VIP, Vip and vip all
     * resolve to the same format. A null group or an unknown group returns null, and the caller
     * decides the fallback, for example getDefaultFormat.
     */
    public String getGroupFormat(String group) {
        if (group == null) return null;
        return groupFormats.get(group.toLowerCase());
    }
    /**
     * The returned set is read-only and already lowercased, so membership checks should pass
     * lowercased names.
     */
    public Set<String> getGroupFormatKeys() { return groupFormatKeys; }
    public boolean isInteractiveEnabled() { return interactiveEnabled; }
    public boolean isInteractiveHoverEnabled() { return interactiveHoverEnabled; }
    public List<String> getInteractiveHoverText() { return interactiveHoverText; }
    public boolean isInteractiveClickEnabled() { return interactiveClickEnabled; }
    public String getInteractiveClickAction() { return interactiveClickAction; }
    public String getInteractiveClickValue() { return interactiveClickValue; }

    // Item
    public boolean isItemShowcaseEnabled() { return itemShowcaseEnabled; }
    public String getItemShowcasePlaceholder() { return itemShowcasePlaceholder; }
    public String getItemShowcaseFormat() { return itemShowcaseFormat; }
    public String getItemEmptyHandMessage() { return itemEmptyHandMessage; }
    public int getItemShowcaseCooldown() { return itemShowcaseCooldown; }

    // Inv
    public boolean isInvShowcaseEnabled() { return invShowcaseEnabled; }
    public String getInvShowcasePlaceholder() { return invShowcasePlaceholder; }
    public String getInvShowcaseFormat() { return invShowcaseFormat; }
    public String getInvHoverHeader() { return invHoverHeader; }
    public String getInvHoverEmpty() { return invHoverEmpty; }
    public int getInvShowcaseCooldown() { return invShowcaseCooldown; }

    // В ЛС:
    public boolean isPrivateMessageEnabled() { return privateMessageEnabled; }
    public String getPrivateMessageFormatSender() { return pmFormatSender; }
    public String getPrivateMessageFormatReceiver() { return pmFormatReceiver; }

    public boolean isPmSoundEnabled() { return pmSoundEnabled; }
    public String getPmSound() { return pmSound; }
    public boolean isPmActionBarEnabled() { return pmActionBarEnabled; }
    public String getPmActionBarFormat() { return pmActionBarFormat; }
    public boolean isDiscordEnabled() { return discordEnabled; }
    public String getDiscordChatFormat() { return discordChatFormat; }
    public boolean isMcToDiscordEnabled() { return mcToDiscordEnabled; }
    public boolean isDiscordToMcEnabled() { return discordToMcEnabled; }
    public boolean isTownyEnabled() { return townyEnabled; }
    public boolean isTownyPreferTag() { return townyPreferTag; }
    public String getTownyFormatTown() { return townyFormatTown; }
    public String getTownyFormatNation() { return townyFormatNation; }
    public String getTownyFormatBoth() { return townyFormatBoth; }
    public boolean isEssentialsMuteEnabled() { return essentialsMuteEnabled; }
    public boolean isAdvancedBanMuteEnabled() { return advancedBanMuteEnabled; }

    public boolean isEnderShowcaseEnabled() { return enderShowcaseEnabled; }
    public String getEnderShowcasePlaceholder() { return enderShowcasePlaceholder; }
    public String getEnderShowcaseFormat() { return enderShowcaseFormat; }
    public String getEnderHoverHeader() { return enderHoverHeader; }
    public String getEnderHoverEmpty() { return enderHoverEmpty; }
    public int getEnderShowcaseCooldown() { return enderShowcaseCooldown; }
    public boolean isSocialSpyEnabled() { return socialSpyEnabled; }
    public String getSocialSpyFormat() { return socialSpyFormat; }
    public String getSocialSpyPermission() { return socialSpyPermission; }
    // Упоминания
    public boolean isMentionsEnabled() { return mentionsEnabled; }
    public String getMentionPrefix() { return mentionPrefix; }
    public String getMentionHighlight() { return mentionHighlight; }

    public boolean isMentionSoundEnabled() { return mentionSoundEnabled; }
    public String getMentionSound() { return mentionSound; }
    public float getMentionVolume() { return mentionVolume; }
    public float getMentionPitch() { return mentionPitch; }
    public int getMentionCooldown() { return mentionCooldown; }
    public String getMentionActionBarText() { return mentionActionBarText; }
    public boolean isEveryoneMentionEnabled() { return everyoneMentionEnabled; }
    public String getEveryoneMentionTrigger() { return everyoneMentionTrigger; }
    public String getEveryoneMentionFormat() { return everyoneMentionFormat; }
    public boolean isEveryoneMentionSoundEnabled() { return everyoneMentionSoundEnabled; }
    public String getEveryoneMentionSound() { return everyoneMentionSound; }
    public String getEveryoneMentionActionBarText() { return everyoneMentionActionBarText; }
    public int getMaxMessageLength() { return maxMessageLength; }
    public boolean isMessageCooldownEnabled() { return messageCooldownEnabled; }
    public int getMessageCooldownSeconds() { return messageCooldownSeconds; }
    public boolean isBlockDuplicatesEnabled() { return blockDuplicatesEnabled; }
    public int getReloadCooldown() { return reloadCooldown; }
    public boolean isFilterEnabled() { return filterEnabled; }
    public boolean isFilterBlockMessage() { return filterBlockMessage; }
    public List<String> getFilterWords() { return filterWords; }
    public boolean isFilterRegexEnabled() { return filterRegexEnabled; }
    public List<String> getFilterRegexPatterns() { return filterRegexPatterns; }
    public boolean isBlockCommandsEnabled() { return blockCommandsEnabled; }
    public List<String> getBlockedCommands() { return blockedCommands; }

    /**
     * Returns true unconditionally; no configuration key is consulted.
     */
    public boolean isJoinQuitHandlingEnabled() {
        return true;
    }

    /**
     * Looks up join-messages.<group> first, then join-messages.default, then the top-level
     * join-message key, which may itself be null. The group string is used as passed, without
     * lowercasing, so it must match the key's case in the file. For example, with only
     * join-messages.default present, the group vip gets the default entry.
     */
    public String getJoinMessage(String group) {
        if (group != null && config.contains("join-messages." + group)) return config.getString("join-messages." + group);
        if (config.contains("join-messages.default")) return config.getString("join-messages.default");
        return config.getString("join-message");
    }

    /**
     * Same three-step fallback as getJoinMessage, over first-join-messages.<group>,
     * first-join-messages.default and first-join-message.
     */
    public String getFirstJoinMessage(String group) {
        if (group != null && config.contains("first-join-messages." + group)) return config.getString("first-join-messages." + group);
        if (config.contains("first-join-messages.default")) return config.getString("first-join-messages.default");
        return config.getString("first-join-message");
    }

    /**
     * Same three-step fallback over quit-messages.<group>, quit-messages.default and quit-message,
     * again using the group name exactly as given.
     */
    public String getQuitMessage(String group) {
        if (group != null && config.contains("quit-messages." + group)) return config.getString("quit-messages." + group);
        if (config.contains("quit-messages.default")) return config.getString("quit-messages.default");
        return config.getString("quit-message");
    }


    /**
     * A list-valued path returns one uniformly random entry, so a three-line list yields index 0,
     * 1 or 2 from nextInt(3). Any other value is returned through getString. The result is
     * computed on each call, so repeated calls can differ.
     */
    private String getRandomMessage(String path) {
        if (config.isList(path)) {
            List<String> list = config.getStringList(path);
            // An empty list returns null before nextInt is reached, because nextInt(0) would throw
            // IllegalArgumentException.
            if (list.isEmpty()) return null;
            return list.get(ThreadLocalRandom.current().nextInt(list.size()));
        }
        // Reached for a scalar value or a missing path; a missing path with no default yields
        // null.
        return config.getString(path);
    }

    public boolean isDeathMessagesEnabled() { return deathMessagesEnabled; }
    public boolean isHideDefaultDeathMessage() { return hideDefaultDeathMessage; }
    /**
     * These death-message lookups are not cached. Each call reads the live main configuration and
     * may pick a different list entry.
     */
    public String getDeathMsgPlayerKill() { return getRandomMessage("death-messages.player-kill"); }
    public String getDeathMsgMobKill() { return getRandomMessage("death-messages.mob-kill"); }
    public String getDeathMsgOther() { return getRandomMessage("death-messages.other"); }
    /**
     * causeName is appended to the path unchanged, so a dot inside it addresses a deeper nested
     * key. A cause with no entry yields null.
     */
    public String getDeathMsgCause(String causeName) { return getRandomMessage("death-messages.causes." + causeName); }
    /**
     * Exposes the raw broadcast configuration for keys not cached here. Each load replaces the
     * object, so a reference held across a reload keeps the old contents.
     */
    public FileConfiguration getBroadcastConfig() { return broadcastConfig; }
    public boolean isBroadcastEnabled() { return broadcastEnabled; }
    public int getBroadcastInterval() { return broadcastInterval; }
    /**
     * Read-only view built at the last load; it reflects file edits only after reloadConfigs.
     */
    public List<String> getBroadcastMessages() { return broadcastMessages; }
    public String getBroadcastHeader() { return broadcastHeader; }
    public String getBroadcastFooter() { return broadcastFooter; }
}
