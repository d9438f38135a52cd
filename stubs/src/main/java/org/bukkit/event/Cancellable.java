// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
