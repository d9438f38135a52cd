// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
    String getText();
    void setText(String text);
    void setAlignment(TextAlignment alignment);
    void setShadowed(boolean shadow);
    void setSeeThrough(boolean seeThrough);
    void setDefaultBackground(boolean defaultBackground);
    void setBackgroundColor(Color color);
    void setLineWidth(int width);

    enum TextAlignment { CENTER, LEFT, RIGHT }
}
