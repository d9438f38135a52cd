// Stand-in for the AuthMe plug-in: players start logged out until `login <player>`.
package standin.plugins;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInPlugin;

/**
 * Unlike AuthMe's password login, login state here changes only by the console commands login and
 * logout, kept per lower-cased player name.
 */
public class AuthMeStandIn extends StandInPlugin {

    private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();

    public AuthMeStandIn() {
        super("AuthMe");
    }

    public boolean isLoggedIn(String playerName) {
        return loggedIn.contains(StandInPlugins.key(playerName));
    }

    /** Console: login <player> and logout <player>. */
    @Override
    public boolean onConsole(String[] w) {
        boolean in = w[0].equals("login");
        if (!in && !w[0].equals("logout")) return false;
        if (w.length != 2) {
            getLogger().warning("usage: " + w[0] + " <player>");
        } else if (in) {
            loggedIn.add(StandInPlugins.key(w[1]));
            getLogger().info(w[1] + " logged in");
        } else {
            loggedIn.remove(StandInPlugins.key(w[1]));
            getLogger().info(w[1] + " logged out");
        }
        return true;
    }
}
