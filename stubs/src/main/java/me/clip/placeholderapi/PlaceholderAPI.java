// Stand-in for PlaceholderAPI's static entry point: fills %identifier_params% from the registered expansions.
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

import standin.plugins.PlaceholderAPIStandIn;
import standin.plugins.StandInPlugins;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    /**
     * Each %identifier_params% whose identifier (the part before the first '_') names a registered
     * expansion that gives a non-null value is replaced by it; everything else stays as it was.
     */
    public static String setPlaceholders(Player player, String text) {
        PlaceholderAPIStandIn papi = StandInPlugins.plugin("PlaceholderAPI", PlaceholderAPIStandIn.class);
        if (text == null || papi == null) return text;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (true) {
            int a = text.indexOf('%', i);
            int b = a < 0 ? -1 : text.indexOf('%', a + 1);
            if (b < 0) return out.append(text, i, text.length()).toString();
            out.append(text, i, a);
            String token = text.substring(a + 1, b);
            int u = token.indexOf('_');
            PlaceholderExpansion e = u > 0 ? papi.expansion(token.substring(0, u)) : null;
            String value = e == null ? null : e.onPlaceholderRequest(player, token.substring(u + 1));
            if (value != null) {
                out.append(value);
                i = b + 1;
            } else {
                // Not a placeholder: keep the '%' and look again from the next one
                out.append('%');
                i = a + 1;
            }
        }
    }

    public static boolean isRegistered(String identifier) {
        PlaceholderAPIStandIn papi = StandInPlugins.plugin("PlaceholderAPI", PlaceholderAPIStandIn.class);
        return papi != null && papi.expansion(identifier) != null;
    }
}
