// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
