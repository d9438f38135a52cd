// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.scheduler;


public interface BukkitTask {
    int getTaskId();
    boolean isCancelled();
    void cancel();
}
