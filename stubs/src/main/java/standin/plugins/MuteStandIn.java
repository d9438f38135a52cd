// Stand-in for a plug-in that mutes players (AdvancedBan, gMute, and the base of Essentials):
// console `mute <plug-in> <player> [off]`.
package standin.plugins;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInPlugin;

public class MuteStandIn extends StandInPlugin {

    private final Set<String> muted = ConcurrentHashMap.newKeySet();

    public MuteStandIn(String name) {
        super(name);
    }

    /** Whether the player of that key (see StandInPlugins.key) is muted; false for a null key. */
    public boolean isMutedKey(String key) {
        return key != null && muted.contains(key);
    }

    @Override
    public boolean onConsole(String[] w) {
        if (!w[0].equals("mute") || w.length < 3 || !w[1].equalsIgnoreCase(getName())) return false;
        boolean off = w.length == 4 && w[3].equals("off");
        if (w.length > 4 || (w.length == 4 && !off)) {
            getLogger().warning("usage: mute " + getName() + " <player> [off]");
        } else if (off) {
            muted.remove(StandInPlugins.key(w[2]));
            getLogger().info(w[2] + " is no longer muted");
        } else {
            muted.add(StandInPlugins.key(w[2]));
            getLogger().info(w[2] + " is muted");
        }
        return true;
    }
}
