// Stand-in for Towny's API entry point: residents by player UUID.
package com.palmergames.bukkit.towny;

import com.palmergames.bukkit.towny.object.Resident;

import java.util.UUID;

import standin.plugins.StandInPlugins;
import standin.plugins.TownyStandIn;

public class TownyAPI {
    private static final TownyAPI INSTANCE = new TownyAPI();

    private TownyAPI() {}

    public static TownyAPI getInstance() { return INSTANCE; }

    /** The resident of an online player, or null when Towny has none. */
    public Resident getResident(UUID playerId) {
        TownyStandIn towny = StandInPlugins.plugin("Towny", TownyStandIn.class);
        String key = StandInPlugins.key(playerId);
        return towny == null || key == null ? null : towny.resident(key);
    }
}
