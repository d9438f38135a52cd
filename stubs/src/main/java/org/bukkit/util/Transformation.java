// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display entity's translation, rotations and scale (the stand-in does not render them). */
public class Transformation {
    private final Vector3f translation, scale;
    private final Quaternionf leftRotation, rightRotation;

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        if (translation == null || leftRotation == null || scale == null || rightRotation == null)
            throw new IllegalArgumentException("Transformation parts must not be null");
        this.translation = translation; this.leftRotation = new Quaternionf(leftRotation);
        this.scale = scale; this.rightRotation = new Quaternionf(rightRotation);
    }
}
