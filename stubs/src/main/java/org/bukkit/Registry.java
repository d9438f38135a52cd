// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public interface Registry<T extends Keyed> extends Iterable<T> {
    /** The sounds the stand-in knows: a selection of the game's sound events. */
    Registry<Sound> SOUNDS = new SimpleRegistry<>(Stream.of(
            "block.note_block.pling", "block.note_block.bell", "block.note_block.chime", "block.note_block.harp",
            "block.note_block.bass", "block.note_block.hat", "block.note_block.xylophone", "block.note_block.bit",
            "block.anvil.land", "block.bell.use", "block.chest.open", "block.lever.click", "block.amethyst_block.chime",
            "entity.experience_orb.pickup", "entity.player.levelup", "entity.arrow.hit_player", "entity.item.pickup",
            "entity.villager.yes", "entity.villager.no", "entity.enderman.teleport", "entity.chicken.egg",
            "entity.cat.ambient", "entity.ender_dragon.growl", "entity.wither.spawn", "entity.firework_rocket.launch",
            "ui.button.click", "ui.toast.in", "ui.toast.challenge_complete")
            .map(k -> (Sound) new SoundImpl(NamespacedKey.minecraft(k))));

    T get(NamespacedKey key);

    final class SimpleRegistry<T extends Keyed> implements Registry<T> {
        private final Map<NamespacedKey, T> map = new LinkedHashMap<>();
        SimpleRegistry(Stream<T> entries) { entries.forEach(e -> map.put(e.getKey(), e)); }
        /**
         * A sound the game has but the list above leaves out gives null here, where Bukkit's
         * registry would return it.
         */
        @Override public T get(NamespacedKey key) { return map.get(key); }
        @Override public Iterator<T> iterator() { return map.values().iterator(); }
    }

    record SoundImpl(NamespacedKey getKey) implements Sound {
        @Override public String toString() { return getKey.toString(); }
    }
}
