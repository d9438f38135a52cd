// Stand-in for the Essentials plug-in object: getUser(Player) gives a user that knows whether it is muted.
package standin.plugins;

import org.bukkit.entity.Player;

public class EssentialsStandIn extends MuteStandIn {

    public EssentialsStandIn() { super("Essentials"); }

    public User getUser(Player player) { return player == null ? null : new User(StandInPlugins.key(player.getName())); }

    /** Stand-in for Essentials' user. */
    public class User {
        private final String key;

        User(String key) { this.key = key; }

        public boolean isMuted() { return isMutedKey(key); }
    }
}
