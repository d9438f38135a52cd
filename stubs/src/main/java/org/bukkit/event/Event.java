// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;
    private String name;

    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }

    public String getEventName() { return name == null ? name = getClass().getSimpleName() : name; }
    public final boolean isAsynchronous() { return async; }
    public abstract HandlerList getHandlers();
}
