// Stand-in server: entities behind the stand-in API (the base of players, mobs and text displays).
package standin;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Transformation;

public class StandInEntity implements Entity {
    private final int id = StandInServer.current().entityIds.incrementAndGet();
    private final UUID uuid;
    private final EntityType type;
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private Location location;
    private String customName;
    private boolean valid = true;

    StandInEntity(EntityType type, UUID uuid, Location location) {
        this.type = type; this.uuid = uuid; this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    void setLocation(Location l) { location = l.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean isValid() { return valid; }

    @Override public void remove() {
        if (!valid) return;
        valid = false;
        if (getWorld() instanceof StandInWorld w) w.removed(this);
        StandInServer.out("[" + getWorld().getName() + "] (remove " + type + " #" + id + ")");
    }

    @Override public String getCustomName() { return customName; }
    void setCustomName(String name) { customName = name; }

    /** The custom name, else the type's name in words ("Zombified Piglin"). */
    @Override public String getName() {
        if (customName != null) return customName;
        StringBuilder sb = new StringBuilder();
        for (String w : type.name().toLowerCase(Locale.ROOT).split("_"))
            sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return sb.toString();
    }

    @Override public boolean addPassenger(Entity passenger) {
        // Adding an entity as its own passenger returns false here, while CraftBukkit throws an
        // IllegalArgumentException.
        if (passenger == this || passengers.contains(passenger)) return false;
        passengers.add(passenger);
        StandInServer.out("[" + getName() + "] (passenger " + passenger.getType() + " #" + passenger.getEntityId() + ")");
        return true;
    }

    // Nothing is saved or damaged in the stand-in.
    @Override public void setPersistent(boolean persistent) {}
    @Override public void setInvulnerable(boolean flag) {}

    // An entity as a command sender: receives nothing, has no permissions beyond the defaults of non-ops.
    @Override public void sendMessage(String message) {}
    @Override public void sendMessage(String... messages) {}
    @Override public boolean hasPermission(String name) { return ((StandInServer) Bukkit.getServer()).hasPermission(null, name, false); }
    @Override public boolean isOp() { return false; }
    @Override public CommandSender.Spigot spigot() { return new CommandSender.Spigot(); }

    /** A mob: a living entity that can kill a player. */
    static class Mob extends StandInEntity implements LivingEntity {
        Player killer;
        EntityDamageEvent lastDamage;

        Mob(EntityType type, Location location) { this(type, UUID.randomUUID(), location); }
        Mob(EntityType type, UUID uuid, Location location) { super(type, uuid, location); }

        /**
         * Every mob type gets the same fixed eye height of 1.62 here, while the real server uses
         * the entity's own eye height, which varies by type and pose.
         */
        @Override public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
        @Override public Player getKiller() { return killer; }
        @Override public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    }

    static final class Text extends StandInEntity implements TextDisplay {
        private String text;

        Text(Location location) { super(EntityType.TEXT_DISPLAY, UUID.randomUUID(), location); }

        @Override public String getText() { return text; }
        @Override public void setText(String text) { this.text = text; }
        /**
         * These setters drop their values, so alignment, shadow, background, line width, billboard
         * and transformation cannot be read back, unlike on a real display entity.
         */
        @Override public void setAlignment(TextAlignment alignment) {}
        @Override public void setShadowed(boolean shadow) {}
        @Override public void setSeeThrough(boolean seeThrough) {}
        @Override public void setDefaultBackground(boolean defaultBackground) {}
        @Override public void setBackgroundColor(Color color) {}
        @Override public void setLineWidth(int width) {}
        @Override public void setBillboard(Display.Billboard billboard) {}
        @Override public void setTransformation(Transformation t) {}
    }
}
