// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause) { super(cause.getMessage(), cause); }
}
