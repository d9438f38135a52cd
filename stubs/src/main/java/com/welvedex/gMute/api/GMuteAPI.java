// Stand-in for gMute's static API.
package com.welvedex.gMute.api;

import java.util.UUID;

import standin.plugins.MuteStandIn;
import standin.plugins.StandInPlugins;

public final class GMuteAPI {
    private GMuteAPI() {}

    public static boolean isMuted(UUID playerId) {
        MuteStandIn gMute = StandInPlugins.plugin("gMute", MuteStandIn.class);
        return gMute != null && gMute.isMutedKey(StandInPlugins.key(playerId));
    }
}
