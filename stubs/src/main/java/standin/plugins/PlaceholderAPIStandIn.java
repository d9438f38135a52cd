// Stand-in for the PlaceholderAPI plug-in: holds the registered expansions.
package standin.plugins;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;

import standin.StandInPlugin;

/**
 * Unlike PlaceholderAPI, nothing is loaded from expansion jars; only expansions passed to register
 * are held, keyed by lower-cased identifier.
 */
public class PlaceholderAPIStandIn extends StandInPlugin {

    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public PlaceholderAPIStandIn() {
        super("PlaceholderAPI");
    }

    /** Registering an identifier again replaces the expansion that had it. */
    public boolean register(PlaceholderExpansion e) {
        String id = e.getIdentifier();
        if (id == null || id.isEmpty()) return false;
        expansions.put(id.toLowerCase(Locale.ROOT), e);
        getLogger().info("registered expansion " + id + " " + e.getVersion() + " by " + e.getAuthor());
        return true;
    }

    public boolean unregister(PlaceholderExpansion e) {
        return expansions.remove(e.getIdentifier().toLowerCase(Locale.ROOT), e);
    }

    public PlaceholderExpansion expansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }

    @Override
    public void onDisable() {
        expansions.clear();
    }

    /** Console: papi <player> <text...> prints the text with the player's placeholders filled in. */
    @Override
    public boolean onConsole(String[] w) {
        if (!w[0].equals("papi")) return false;
        if (w.length < 3) {
            getLogger().warning("usage: papi <player> <text...>");
        } else {
            getLogger().info(PlaceholderAPI.setPlaceholders(Bukkit.getPlayerExact(w[1]), StandInPlugins.rest(w, 2)));
        }
        return true;
    }
}
