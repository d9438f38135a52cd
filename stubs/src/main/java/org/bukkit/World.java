// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit;

import java.util.function.Consumer;
import org.bukkit.entity.Entity;

public interface World {
    String getName();
    Location getSpawnLocation();
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
    <T> boolean setGameRule(GameRule<T> rule, T newValue);
    <T> T getGameRuleValue(GameRule<T> rule);
}
