/*
 * Keeps per-player ignore lists in memory and mirrors them into ignores.yml, keyed by the ignoring
 * player's UUID string with a list of target UUID strings. loadPlayerCache fills the cache and
 * removePlayerCache drops entries, while isIgnored reads only the cache. Each change is applied to
 * the shared YAML under configLock, serialized and numbered there, then written off-thread under
 * ioLock, so the file write never holds the config lock. saveAllOnDisable pushes every cached
 * entry and writes on the calling thread.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class IgnoreManager {

    private final GChat plugin;
    private final File file;
    private YamlConfiguration config;

    /**
     * Meant to hold only players with a non-empty set; a missing key means nobody is ignored.
     */
    private final Map<UUID, Set<UUID>> ignoredPlayers = new ConcurrentHashMap<>();

    private final Object configLock = new Object();
    private final Object ioLock = new Object();
    // Snapshots are numbered under configLock; one older than the last written is not written.
    private long snapshotCount;
    /**
     * Highest snapshot number written so far, guarded by ioLock.
     */
    private long writtenSnapshot;

    public IgnoreManager(GChat plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "ignores.yml");
        loadConfig();
    }

    private void loadConfig() {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Не удалось создать ignores.yml");
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Players with no key in the file get no cache entry. Strings that fail UUID parsing are
     * skipped, and if none parse the player stays uncached.
     */
    public void loadPlayerCache(UUID uuid) {
        List<String> ignoredStrs;
        synchronized (configLock) {
            if (!config.contains(uuid.toString())) {
                return;
            }
            ignoredStrs = config.getStringList(uuid.toString());
        }

        Set<UUID> ignoredSet = ConcurrentHashMap.newKeySet();
        for (String s : ignoredStrs) {
            try {
                ignoredSet.add(UUID.fromString(s));
            } catch (Exception ignored) {}
        }

        if (!ignoredSet.isEmpty()) {
            ignoredPlayers.put(uuid, ignoredSet);
        }
    }

    public void removePlayerCache(UUID uuid) {
        ignoredPlayers.remove(uuid);
    }

    public void saveAllOnDisable() {
        String dataToSave;
        long snapshot;

        synchronized (configLock) {
            for (Map.Entry<UUID, Set<UUID>> entry : ignoredPlayers.entrySet()) {
                writeEntryToConfig(entry.getKey(), entry.getValue());
            }
            dataToSave = config.saveToString();
            snapshot = ++snapshotCount;
        }

        writeDataToFile(dataToSave, snapshot);
    }

    /**
     * A null or empty set removes the player's key instead of storing an empty list.
     */
    private void writeEntryToConfig(UUID player, Set<UUID> targets) {
        if (targets == null || targets.isEmpty()) {
            config.set(player.toString(), null);
            return;
        }

        List<String> list = new ArrayList<>(targets.size());
        for (UUID id : targets) {
            list.add(id.toString());
        }
        config.set(player.toString(), list);
    }

    private void writeDataToFile(String dataToSave, long snapshot) {
        synchronized (ioLock) {
            // Async writes can finish out of order: if snapshot 5 is written before 4 arrives, 4
            // is dropped because 4 < 5, so the file never goes back to older data.
            if (snapshot < writtenSnapshot) return;
            writtenSnapshot = snapshot;
            try {
                Files.writeString(file.toPath(), dataToSave, StandardCharsets.UTF_8);
            } catch (IOException e) {
                plugin.getLogger().warning("Ошибка сохранения ignores.yml: " + e.getMessage());
            }
        }
    }

    private void saveAsync(UUID player, Set<UUID> ignored) {
        String dataToSave;
        long snapshot;

        synchronized (configLock) {
            writeEntryToConfig(player, ignored);
            dataToSave = config.saveToString();
            snapshot = ++snapshotCount;
        }

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> writeDataToFile(dataToSave, snapshot));
    }

    public boolean toggleIgnore(UUID player, UUID target) {
        // Creates an empty set for a first-time toggler; it is removed again below if the toggle
        // leaves it empty.
        Set<UUID> ignored = ignoredPlayers.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet());
        boolean result;

        // Locking the set makes the contains-then-change pair atomic against another toggle on the
        // same player.
        synchronized (ignored) {
            if (ignored.contains(target)) {
                ignored.remove(target);
                result = false;
            } else {
                ignored.add(target);
                result = true;
            }
        }

        if (ignored.isEmpty()) {
            // The two-argument remove only drops the mapping if it still points at this same set.
            ignoredPlayers.remove(player, ignored);
        }

        // Saving an empty set deletes the player's key from the YAML.
        saveAsync(player, ignored);
        return result;
    }

    public boolean isIgnored(UUID player, UUID target) {
        // An uncached player falls back to an empty set, so the answer is false.
        return ignoredPlayers.getOrDefault(player, Collections.emptySet()).contains(target);
    }
}
