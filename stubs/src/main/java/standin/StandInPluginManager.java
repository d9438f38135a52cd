// Stand-in server: plug-in manager (plug-ins, @EventHandler methods, declared permissions) and services manager.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Plugin> enabledOrder = new ArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    StandInPluginManager(StandInServer server) { this.server = server; }

    synchronized void add(Plugin plugin) {
        if (plugins.containsKey(plugin.getName().toLowerCase(Locale.ROOT))) throw new IllegalArgumentException("A plug-in named " + plugin.getName() + " is already loaded");
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
        // A permission declared again by a later plug-in silently replaces the earlier one here,
        // while the real server keeps the first one and logs a warning.
        for (Permission p : plugin.getDescription().getPermissions()) permissions.put(p.getName().toLowerCase(Locale.ROOT), p);
    }

    synchronized Map<String, Permission> permissions() { return new HashMap<>(permissions); }

    @Override public synchronized Plugin getPlugin(String name) { return plugins.get(name.toLowerCase(Locale.ROOT)); }
    synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        try {
            if (plugin instanceof JavaPlugin j) j.setEnabled(true);
            else if (plugin instanceof StandInPlugin s) { s.enabled = true; s.onEnable(); }
            synchronized (this) { enabledOrder.add(plugin); }
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), e);
            disablePlugin(plugin);
        }
    }

    void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            if (plugin instanceof JavaPlugin j) j.setEnabled(false);
            else if (plugin instanceof StandInPlugin s) { s.enabled = false; s.onDisable(); }
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
        }
        if (plugin instanceof StandInPlugin s) s.enabled = false;
        server.scheduler.cancelTasks(plugin);
        ((Services) server.getServicesManager()).unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
        synchronized (this) { enabledOrder.remove(plugin); }
    }

    void disableAll() {
        List<Plugin> order;
        synchronized (this) { order = new ArrayList<>(enabledOrder); }
        Collections.reverse(order);
        order.forEach(this::disablePlugin);
    }

    /** Registers the listener's @EventHandler methods, each in the handler list of the event class it takes. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException in this case, not IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                plugin.getLogger().severe("Invalid EventHandler method signature " + m);
                continue;
            }
            Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
            m.setAccessible(true);
            handlerList(type).register(new Handler(listener, plugin, eh.priority(), eh.ignoreCancelled(), m, type));
        }
    }

    private static HandlerList handlerList(Class<?> type) {
        try {
            return (HandlerList) type.getMethod("getHandlerList").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unable to find handler list for event " + type.getName(), e);
        }
    }

    /** Calls the handlers in priority order; ignoreCancelled handlers are skipped once the event is cancelled. */
    public void callEvent(Event event) {
        if (event.isAsynchronous() && Bukkit.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        if (!event.isAsynchronous() && !Bukkit.isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        List<Handler> handlers = new ArrayList<>();
        for (HandlerList.Registered r : event.getHandlers().getRegisteredListeners())
            if (r instanceof Handler h && h.type.isInstance(event)) handlers.add(h);
        handlers.sort(Comparator.comparing(Handler::getPriority));
        for (Handler h : handlers) {
            if (!h.plugin.isEnabled()) continue;
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.getListener(), event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private record Handler(Listener getListener, Plugin plugin, EventPriority getPriority, boolean ignoreCancelled, Method method,
                           Class<? extends Event> type) implements HandlerList.Registered {
        @Override public Plugin getPlugin() { return plugin; }
    }

    /** Services by class; getRegistration gives the provider of the highest priority (the first registered among equals). */
    static final class Services implements ServicesManager {
        private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

        @Override
        public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
            List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
            // Unlike Bukkit's services manager, registering fires no ServiceRegisterEvent.
            list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            list.sort(Comparator.comparing((RegisteredServiceProvider<?> r) -> r.getPriority()).reversed());
        }

        @SuppressWarnings("unchecked")
        @Override
        public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
            List<RegisteredServiceProvider<?>> list = providers.get(service);
            return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
        }

        synchronized void unregisterAll(Plugin plugin) {
            // Unlike Bukkit, no ServiceUnregisterEvent is fired for the removed providers, and
            // emptied lists stay in the map.
            providers.values().forEach(list -> list.removeIf(r -> r.getPlugin() == plugin));
        }
    }
}
