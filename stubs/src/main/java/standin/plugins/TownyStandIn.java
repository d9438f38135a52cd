// Stand-in for the Towny plug-in: residents, towns and nations set from the console.
package standin.plugins;

import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInPlugin;

public class TownyStandIn extends StandInPlugin {

    private final Map<String, Resident> residents = new ConcurrentHashMap<>();
    private final Map<String, Town> towns = new ConcurrentHashMap<>();
    private final Map<String, Nation> nations = new ConcurrentHashMap<>();

    public TownyStandIn() {
        super("Towny");
    }

    /** The resident of that player key (see StandInPlugins.key), or null. */
    public Resident resident(String key) {
        return residents.get(key);
    }

    /**
     * Console: town <player> <town> [tag] puts the player in the town (made on first use);
     * nation <player> <nation> [tag] puts the player's town in the nation. A tag given replaces
     * the town's or nation's tag.
     */
    @Override
    public boolean onConsole(String[] w) {
        boolean town = w[0].equals("town");
        if (!town && !w[0].equals("nation")) return false;
        if (w.length < 3 || w.length > 4) {
            getLogger().warning("usage: " + w[0] + " <player> <" + w[0] + "> [tag]");
            return true;
        }
        String key = StandInPlugins.key(w[1]);
        if (town) {
            Town t = towns.computeIfAbsent(StandInPlugins.key(w[2]), k -> new Town(w[2]));
            if (w.length == 4) t.setTag(w[3]);
            residents.computeIfAbsent(key, k -> new Resident(w[1])).setTown(t);
            getLogger().info(w[1] + " is now a resident of " + t.getName() + (t.hasTag() ? " [" + t.getTag() + "]" : ""));
        } else {
            Resident r = residents.get(key);
            if (r == null || !r.hasTown()) {
                getLogger().info(w[1] + " has no town");
                return true;
            }
            Nation n = nations.computeIfAbsent(StandInPlugins.key(w[2]), k -> new Nation(w[2]));
            if (w.length == 4) n.setTag(w[3]);
            r.getTown().setNation(n);
            getLogger().info(r.getTown().getName() + " is now part of " + n.getName() + (n.hasTag() ? " [" + n.getTag() + "]" : ""));
        }
        return true;
    }
}
