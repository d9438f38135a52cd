// Stand-in for JDA's (as bundled by DiscordSRV) guild role.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.awt.Color;

public class Role {
    private final String name;
    private final Color color;

    public Role(String name, Color color) { this.name = name; this.color = color; }

    public String getName() { return name; }
    /** Null for a role with the default color. */
    public Color getColor() { return color; }
}
