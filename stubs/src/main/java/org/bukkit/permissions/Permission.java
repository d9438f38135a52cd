// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.permissions;

import java.util.Map;

public class Permission {
    private final String name;
    private final PermissionDefault def;
    private final Map<String, Boolean> children;

    public Permission(String name, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name; this.def = defaultValue; this.children = children;
    }
    public String getName() { return name; }
    public PermissionDefault getDefault() { return def; }
    public Map<String, Boolean> getChildren() { return children; }
}
