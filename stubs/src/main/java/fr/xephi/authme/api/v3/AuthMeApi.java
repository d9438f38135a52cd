// Stand-in for AuthMe's v3 API: whether a player has logged in.
package fr.xephi.authme.api.v3;

import org.bukkit.entity.Player;

import standin.plugins.AuthMeStandIn;
import standin.plugins.StandInPlugins;

public class AuthMeApi {
    private static final AuthMeApi INSTANCE = new AuthMeApi();

    private AuthMeApi() {}

    /** The API, or null while the AuthMe plug-in is not loaded. */
    public static AuthMeApi getInstance() { return authMe() == null ? null : INSTANCE; }

    public boolean isAuthenticated(Player player) { AuthMeStandIn a = authMe(); return a != null && player != null && a.isLoggedIn(player.getName()); }

    private static AuthMeStandIn authMe() { return StandInPlugins.plugin("AuthMe", AuthMeStandIn.class); }
}
