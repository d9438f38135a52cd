// Stand-in: builds the stand-ins of the other plug-ins gChat talks to, by their plug-in names.
package standin.plugins;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import standin.StandInPlugin;

public final class StandInPlugins {

    private StandInPlugins() {
    }

    /** The stand-in plug-in of that name, or null for a name with no stand-in. */
    public static StandInPlugin create(String name) {
        switch (name) {
            case "LuckPerms": return new LuckPermsStandIn();
            case "PlaceholderAPI": return new PlaceholderAPIStandIn();
            case "DiscordSRV": return new github.scarsz.discordsrv.DiscordSRV();
            case "Towny": return new TownyStandIn();
            case "AuthMe": return new AuthMeStandIn();
            case "Essentials": return new EssentialsStandIn();
            case "AdvancedBan":
            case "gMute": return new MuteStandIn(name);
            default: return null;
        }
    }

    /** The registered plug-in of that name if it is of that stand-in type, else null. */
    public static <T> T plugin(String name, Class<T> type) {
        Plugin p = Bukkit.getPluginManager().getPlugin(name);
        return type.isInstance(p) ? type.cast(p) : null;
    }

    /** State of the stand-ins is kept per player name, lower case, so it can be set before a join. */
    public static String key(String playerName) {
        return playerName.toLowerCase(Locale.ROOT);
    }

    /** Key of an online player's UUID, or null when no such player is online. */
    public static String key(UUID id) {
        Player p = id == null ? null : Bukkit.getPlayer(id);
        return p == null ? null : key(p.getName());
    }

    /** words[from..] joined by spaces. */
    public static String rest(String[] words, int from) {
        return from >= words.length ? "" : String.join(" ", Arrays.copyOfRange(words, from, words.length));
    }
}
