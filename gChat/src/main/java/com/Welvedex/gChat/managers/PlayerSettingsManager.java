/*
 * Caches per-player preferences and persists them to player_settings.yml under each player's UUID.
 * getSettings lazily loads a player from the in-memory YAML into the cache and returns the cached,
 * mutable object. Callers change its fields and then call saveSettings, which copies them back
 * into the YAML under configLock, serializes it and writes it in an async task under ioLock.
 * saveAllOnDisable does the same for every cached player but writes on the calling thread.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerSettingsManager {

    private final GChat plugin;
    private final File file;
    private FileConfiguration config;
    /**
     * Values are the live objects handed out by getSettings, so field changes are seen by every
     * holder until the entry is removed.
     */
    private final Map<UUID, PlayerSettings> settingsCache = new ConcurrentHashMap<>();

    private final Object configLock = new Object();
    private final Object ioLock = new Object();
    // Snapshots are numbered under configLock; one older than the last written is not written.
    private long snapshotCount;
    /**
     * Highest snapshot number written so far, guarded by ioLock.
     */
    private long writtenSnapshot;

    public PlayerSettingsManager(GChat plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "player_settings.yml");
        loadConfigs();
    }

    /**
     * Defaults here match the fallbacks in loadFromConfig, so a missing player and a missing key
     * give the same values.
     */
    public static class PlayerSettings {
        public boolean showDeathMessages = true;
        public boolean showJoinQuitMessages = true;
        public boolean globalChatEnabled = true;
        public String chatColorTheme = "";
        public String chatColorMode = "chat";
        public boolean showAdvancements = true;
        public String mentionSound = "DEFAULT";
    }

    private void loadConfigs() {
        // A freshly created empty file loads as an empty configuration, so every player starts
        // with defaults.
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) {
                plugin.getLogger().warning("Не удалось создать player_settings.yml: " + e.getMessage());
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    public PlayerSettings getSettings(UUID uuid) {
        // computeIfAbsent makes concurrent first calls for the same UUID share one settings
        // object.
        return settingsCache.computeIfAbsent(uuid, this::loadFromConfig);
    }

    private PlayerSettings loadFromConfig(UUID uuid) {
        String path = uuid.toString();
        PlayerSettings settings = new PlayerSettings();

        // Reading under configLock keeps this from interleaving with a save that is rewriting the
        // same keys.
        synchronized (configLock) {
            if (config.contains(path)) {
                settings.showDeathMessages = config.getBoolean(path + ".show-deaths", true);
                settings.showJoinQuitMessages = config.getBoolean(path + ".show-join-quit", true);
                settings.globalChatEnabled = config.getBoolean(path + ".global-chat", true);
                settings.chatColorTheme = config.getString(path + ".chat-color", "");
                settings.chatColorMode = config.getString(path + ".chat-color-mode", "chat");
                settings.showAdvancements = config.getBoolean(path + ".show-advancements", true);
                settings.mentionSound = config.getString(path + ".mention-sound", "DEFAULT");
            }
        }
        return settings;
    }

    /**
     * Runs only under configLock and always writes all seven keys, so every saved player has a
     * complete entry.
     */
    private void writeSettingsToConfig(UUID uuid, PlayerSettings settings) {
        String path = uuid.toString();
        config.set(path + ".show-deaths", settings.showDeathMessages);
        config.set(path + ".show-join-quit", settings.showJoinQuitMessages);
        config.set(path + ".global-chat", settings.globalChatEnabled);
        config.set(path + ".chat-color", settings.chatColorTheme);
        config.set(path + ".chat-color-mode", settings.chatColorMode);
        config.set(path + ".show-advancements", settings.showAdvancements);
        config.set(path + ".mention-sound", settings.mentionSound);
    }

    public void saveSettings(UUID uuid) {
        PlayerSettings settings = settingsCache.get(uuid);
        // Players not in the cache have nothing to save, so the call returns without writing.
        if (settings == null) return;

        String dataToSave;
        long snapshot;
        synchronized (configLock) {
            writeSettingsToConfig(uuid, settings);
            dataToSave = config.saveToString();
            snapshot = ++snapshotCount;
        }

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            writeDataToFile(dataToSave, snapshot);
        });
    }

    private void writeDataToFile(String dataToSave, long snapshot) {
        synchronized (ioLock) {
            // Async writes can finish out of order: if snapshot 7 is written before 6 arrives, 6
            // is skipped because 6 < 7, keeping the newest content on disk.
            if (snapshot < writtenSnapshot) return;
            writtenSnapshot = snapshot;
            try {
                Files.writeString(file.toPath(), dataToSave, StandardCharsets.UTF_8);
            } catch (IOException e) {
                plugin.getLogger().warning("Не удалось сохранить player_settings.yml: " + e.getMessage());
            }
        }
    }

    public void saveAllOnDisable() {
        String dataToSave;
        long snapshot;

        // Copying every cached entry, serializing and numbering happen in one locked step, so the
        // snapshot number matches exactly this content.
        synchronized (configLock) {
            for (Map.Entry<UUID, PlayerSettings> entry : settingsCache.entrySet()) {
                writeSettingsToConfig(entry.getKey(), entry.getValue());
            }
            dataToSave = config.saveToString();
            snapshot = ++snapshotCount;
        }

        writeDataToFile(dataToSave, snapshot);
    }

    /**
     * Drops the object without saving; a later getSettings rebuilds it from the YAML, which holds
     * only what the last save wrote.
     */
    public void removePlayerFromCache(UUID uuid) {
        settingsCache.remove(uuid);
    }
}
