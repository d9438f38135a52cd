// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
    boolean register(String label, String fallbackPrefix, Command command);
    boolean dispatch(CommandSender sender, String commandLine) throws CommandException;
    Command getCommand(String name);
    List<String> tabComplete(CommandSender sender, String cmdLine) throws IllegalArgumentException;
}
