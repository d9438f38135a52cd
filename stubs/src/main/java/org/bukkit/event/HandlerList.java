// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;

/**
 * The handlers of one event type. Each handler sits in the list of the event class its method
 * takes; an event reaches the lists of its class and its superclasses.
 */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<Registered> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() { ALL.add(this); }

    /** One registered handler: called by the plug-in manager. */
    public interface Registered {
        Listener getListener();
        Plugin getPlugin();
        EventPriority getPriority();
    }

    public void register(Registered handler) { handlers.add(handler); }
    public List<Registered> getRegisteredListeners() { return List.copyOf(handlers); }
    public void unregister(Listener listener) { handlers.removeIf(h -> h.getListener() == listener); }
    public void unregister(Plugin plugin) { handlers.removeIf(h -> h.getPlugin() == plugin); }

    public static void unregisterAll(Listener listener) { ALL.forEach(l -> l.unregister(listener)); }
    public static void unregisterAll(Plugin plugin) { ALL.forEach(l -> l.unregister(plugin)); }
    /** Drops every handler of every event type (the stand-in server does so when it stops). */
    public static void unregisterAll() { ALL.forEach(l -> l.handlers.clear()); }
}
