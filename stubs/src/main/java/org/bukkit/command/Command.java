// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String label, permission, permissionMessage;
    private List<String> aliases = new ArrayList<>();
    protected String description = "", usageMessage;
    private CommandMap commandMap;

    protected Command(String name) { this.name = name; label = name; usageMessage = "/" + name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** By default the names of the online players that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        if (args.length == 0) return List.of();
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public String getName() { return name; }
    public String getLabel() { return label; }
    public List<String> getAliases() { return aliases; }
    public void setPermission(String permission) { this.permission = permission; }
    public Command setPermissionMessage(String message) { permissionMessage = message; return this; }
    public Command setUsage(String usage) { usageMessage = usage == null ? "" : usage; return this; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }

    public boolean setLabel(String name) {
        if (isRegistered()) return false;
        label = name == null ? "" : name;
        return true;
    }

    /** Sends the permission message when the sender may not use the command. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        String msg = permissionMessage != null ? permissionMessage : "\u00a7cI'm sorry, but you do not have permission to perform this command.";
        if (!msg.isEmpty()) for (String line : msg.replace("<permission>", permission).split("\n")) target.sendMessage(line);
        return false;
    }

    /** True without a permission, else when the sender has one of the ';'-separated nodes. */
    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (target.hasPermission(p)) return true;
        return false;
    }

    /** Binds the command to the map; false when it is bound to another one. */
    public boolean register(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) return false;
        this.commandMap = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) return false;
        this.commandMap = null;
        return true;
    }

    public boolean isRegistered() { return commandMap != null; }
}
