// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    Location getEyeLocation();
    Player getKiller();
    EntityDamageEvent getLastDamageCause();
}
