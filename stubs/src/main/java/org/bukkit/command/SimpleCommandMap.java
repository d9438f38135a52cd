// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.command;

import java.util.*;
import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    public SimpleCommandMap(Server server) {}

    @Override public boolean register(String fallbackPrefix, Command command) { return register(null, fallbackPrefix, command); }

    /**
     * Stores "prefix:label" always, and the label unless another command has it as its label; then the
     * aliases the same way, but only where free. False when the label was taken.
     */
    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = (label == null ? command.getName() : label).toLowerCase(Locale.ROOT).trim();
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        Command existing = knownCommands.get(label);
        boolean free = existing == null || !label.equals(existing.getLabel());
        knownCommands.put(prefix + ":" + label, command);
        command.setLabel(free ? label : prefix + ":" + label);
        if (free) knownCommands.put(label, command);
        for (String alias : command.getAliases()) {
            alias = alias.toLowerCase(Locale.ROOT);
            knownCommands.put(prefix + ":" + alias, command);
            knownCommands.putIfAbsent(alias, command);
        }
        command.register(this);
        return free;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] parts = commandLine.split(" ", -1);
        Command target = getCommand(parts[0]);
        if (target == null) return false;
        try {
            target.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException e) {
            throw e;
        } catch (Throwable e) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, e);
        }
        return true;
    }

    @Override public Command getCommand(String name) { return knownCommands.get(name.toLowerCase(Locale.ROOT)); }

    /** "/label"s the sender may use while the line has no space, else the command's completions for its arguments. */
    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int space = cmdLine.indexOf(' ');
        if (space == -1) {
            List<String> names = new ArrayList<>();
            knownCommands.forEach((label, cmd) -> {
                if (label.startsWith(cmdLine.toLowerCase(Locale.ROOT)) && cmd.testPermissionSilent(sender)) names.add("/" + label);
            });
            Collections.sort(names);
            return names;
        }
        Command target = getCommand(cmdLine.substring(0, space));
        if (target == null || !target.testPermissionSilent(sender)) return null;
        return target.tabComplete(sender, cmdLine.substring(0, space), cmdLine.substring(space + 1).split(" ", -1));
    }
}
