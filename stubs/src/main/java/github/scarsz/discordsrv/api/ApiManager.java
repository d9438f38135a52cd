// Stand-in for DiscordSRV's event API: listener objects whose @Subscribe methods receive events.
package github.scarsz.discordsrv.api;

import github.scarsz.discordsrv.DiscordSRV;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public class ApiManager {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(Object listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public boolean unsubscribe(Object listener) {
        return listeners.remove(listener);
    }

    /** Hands the event to every public @Subscribe method, of each listener, that takes its type. */
    public <E> E callEvent(E event) {
        // Listeners run in subscription order, as this stub's @Subscribe has no priority;
        // DiscordSRV orders the calls by the priority its @Subscribe carries.
        for (Object l : listeners) {
            for (Method m : l.getClass().getMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(l, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                        DiscordSRV.getPlugin().getLogger().log(Level.WARNING, "listener " + l.getClass().getName() + "." + m.getName() + " failed", t);
                    }
                }
            }
        }
        return event;
    }
}
