// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean isValid();
    void remove();
    String getCustomName();
    boolean addPassenger(Entity passenger);
    void setPersistent(boolean persistent);
    void setInvulnerable(boolean flag);
}
