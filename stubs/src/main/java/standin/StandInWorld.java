// Stand-in server: a world behind the stand-in API (game rules, spawning text displays, its entities).
package standin;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/**
 * A world that holds game rules and spawned entities; unlike Bukkit, spawn accepts only
 * TextDisplay, throwing IllegalArgumentException for any other class, and the spawn location is
 * always 0.5, 64, 0.5.
 */
final class StandInWorld implements World {
    private final String name;
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    /** Only text displays can be spawned; the function sets the entity up before it is added to the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        if (!Bukkit.isPrimaryThread()) throw new IllegalStateException("Asynchronous entity add!");
        if (clazz != TextDisplay.class) throw new IllegalArgumentException("The stand-in cannot spawn " + clazz.getName());
        Location at = location.clone();
        at.setWorld(this);
        T e = clazz.cast(new StandInEntity.Text(at));
        if (function != null) function.accept(e);
        entities.add(e);
        StandInServer.out("[" + name + "] (spawn " + e.getType() + " #" + e.getEntityId() + ") " + ((TextDisplay) e).getText());
        return e;
    }

    void removed(Entity e) { entities.remove(e); }

    @Override public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        if (rule == null || newValue == null) return false;
        rules.put(rule, newValue);
        return true;
    }

    @Override public <T> T getGameRuleValue(GameRule<T> rule) {
        return rule == null ? null : rule.getType().cast(rules.getOrDefault(rule, rule.getDefault()));
    }
}
