// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg, Throwable cause) { super(msg, cause); }
}
