/*
 * Tracks each player's last allowed use in milliseconds to enforce a cooldown of a given number of
 * seconds, passed on every call rather than stored. A check that passes records the current time;
 * a refused check leaves the earlier time, so the wait is measured from the last successful use.
 */
package com.Welvedex.gChat.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CooldownManager {

    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    /**
     * Returns true and records the current time when no use is stored or at least the given number
     * of seconds has passed; with 0 seconds every call passes.
     */
    public boolean check(UUID uuid, int seconds) {
        long now = System.currentTimeMillis();
        Long lastTime = cooldowns.get(uuid);

        // Multiplying by 1000L keeps the conversion in long arithmetic, so large second counts do
        // not overflow.
        if (lastTime != null && (now - lastTime) < (seconds * 1000L)) {
            return false;
        }

        cooldowns.put(uuid, now);
        return true;
    }

    // Remaining cooldown in whole seconds, rounded up
    public long getRemaining(UUID uuid, int seconds) {
        Long lastTime = cooldowns.get(uuid);
        if (lastTime == null) return 0;

        long elapsed = System.currentTimeMillis() - lastTime;
        long remaining = (seconds * 1000L) - elapsed;

        // Example: 1500 ms left gives (1500 + 999) / 1000 = 2 seconds.
        return remaining > 0 ? (remaining + 999L) / 1000L : 0;
    }

    public void clear() {
        cooldowns.clear();
    }

    public void remove(UUID uuid) {
        cooldowns.remove(uuid);
    }
}
