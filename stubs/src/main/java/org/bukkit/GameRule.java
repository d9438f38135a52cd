// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>("announceAdvancements", Boolean.class, true);
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = new GameRule<>("showDeathMessages", Boolean.class, true);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private GameRule(String name, Class<T> type, T defaultValue) {
        this.name = name; this.type = type; this.defaultValue = defaultValue;
    }

    public Class<T> getType() { return type; }
    /** The value a new world starts with (the stand-in keeps it here; the real API asks the world). */
    public T getDefault() { return defaultValue; }
}
