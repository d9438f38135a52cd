// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return switch (this) { case TRUE -> true; case FALSE -> false; case OP -> op; case NOT_OP -> !op; };
    }

    /** true, false, op or not op (also "notop", "!op"); null for anything else. */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE; case "false" -> FALSE; case "op" -> OP; case "notop", "!op" -> NOT_OP;
            default -> null;
        };
    }
}
