// Stand-in for PlaceholderAPI's expansion base class: an expansion answers %<identifier>_<params>%.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

import standin.plugins.PlaceholderAPIStandIn;
import standin.plugins.StandInPlugins;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean canRegister() { return true; }

    /** Whether the expansion stays registered across a PlaceholderAPI reload. */
    public boolean persist() { return false; }

    /** The value of %identifier_params% for the player, or null when the placeholder is not known. */
    public String onPlaceholderRequest(Player player, String params) { return null; }

    /** Adds this expansion to PlaceholderAPI; false when PlaceholderAPI is absent or canRegister() says no. */
    public boolean register() { PlaceholderAPIStandIn p = papi(); return p != null && canRegister() && p.register(this); }

    public boolean unregister() { PlaceholderAPIStandIn p = papi(); return p != null && p.unregister(this); }

    public boolean isRegistered() { PlaceholderAPIStandIn p = papi(); return p != null && p.expansion(getIdentifier()) == this; }

    private static PlaceholderAPIStandIn papi() { return StandInPlugins.plugin("PlaceholderAPI", PlaceholderAPIStandIn.class); }
}
