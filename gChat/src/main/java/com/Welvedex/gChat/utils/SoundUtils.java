/*
 * Turns sound names from configuration into Bukkit Sound entries by looking them up in the sound
 * registry. Each trimmed, lower-cased name is resolved once and the outcome is cached, including a
 * miss. Later calls with the same name skip the registry lookups and linear scan.
 */
package com.Welvedex.gChat.utils;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;

public final class SoundUtils {
    /**
     * ConcurrentHashMap cannot hold null values, so an empty Optional records a name that resolved
     * to nothing.
     */
    private static final Map<String, Optional<Sound>> SOUND_CACHE = new ConcurrentHashMap<>();

    private SoundUtils() {
    }

    public static Sound getSound(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }

        // For example, " ENTITY_PLAYER_LEVELUP " becomes "entity_player_levelup", so case and
        // surrounding spaces do not create separate cache entries.
        String clean = name.trim().toLowerCase(Locale.ROOT);
        Optional<Sound> cached = SOUND_CACHE.get(clean);
        // A null from get means the name was never resolved. This is different from a cached empty
        // Optional.
        if (cached != null) {
            return cached.orElse(null);
        }

        Sound resolved = resolveSound(clean);
        SOUND_CACHE.put(clean, Optional.ofNullable(resolved));
        return resolved;
    }

    private static Sound resolveSound(String clean) {
        NamespacedKey directKey = NamespacedKey.minecraft(clean);
        Sound sound = Registry.SOUNDS.get(directKey);
        if (sound != null) {
            return sound;
        }

        // Enum-style names map to registry keys, so entity_player_levelup becomes
        // entity.player.levelup. Every underscore is replaced, so keys that keep an underscore
        // inside a segment fall through to the scan below.
        String dotFormat = clean.replace('_', '.');
        Sound dotSound = Registry.SOUNDS.get(NamespacedKey.minecraft(dotFormat));
        if (dotSound != null) {
            return dotSound;
        }

        // Сравнение без учёта точек и подчёркиваний
        String normalizedTarget = clean.replace(".", "").replace("_", "");
        // The scan compares only the key path with dots and underscores removed. For example,
        // "block_note_block_pling" matches block.note_block.pling because both normalise to
        // "blocknoteblockpling". The first registry match wins.
        for (Sound registeredSound : Registry.SOUNDS) {
            NamespacedKey key = registeredSound.getKey();
            if (key == null) {
                continue;
            }
            String normalizedKey = key.getKey().replace(".", "").replace("_", "");
            if (normalizedKey.equals(normalizedTarget)) {
                return registeredSound;
            }
        }

        return null;
    }
}
