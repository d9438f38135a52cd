// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    void setBillboard(Billboard billboard);
    void setTransformation(Transformation transformation);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
}
