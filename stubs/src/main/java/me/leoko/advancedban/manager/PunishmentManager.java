// Stand-in for AdvancedBan's punishment manager: mutes by player UUID written without dashes.
package me.leoko.advancedban.manager;

import java.util.UUID;

import standin.plugins.MuteStandIn;
import standin.plugins.StandInPlugins;

public class PunishmentManager {
    private static final PunishmentManager INSTANCE = new PunishmentManager();

    private PunishmentManager() {}

    public static PunishmentManager get() { return INSTANCE; }

    /** uuid: 32 hex digits, the form AdvancedBan keeps; any other string is no muted player. */
    public boolean isMuted(String uuid) {
        MuteStandIn ab = StandInPlugins.plugin("AdvancedBan", MuteStandIn.class);
        if (ab == null || uuid == null || !uuid.matches("[0-9a-fA-F]{32}")) return false;
        UUID id = new UUID(Long.parseUnsignedLong(uuid.substring(0, 16), 16), Long.parseUnsignedLong(uuid.substring(16), 16));
        return ab.isMutedKey(StandInPlugins.key(id));
    }
}
