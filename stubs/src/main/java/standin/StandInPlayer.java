// Stand-in server: an online player behind the stand-in API; what it receives is printed marked with its name.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

final class StandInPlayer extends StandInEntity.Mob implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean playedBefore;
    private final StandInInventory inventory = new StandInInventory(36), enderChest = new StandInInventory(27);
    private volatile boolean online = true, connected = true;
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override public void sendMessage(BaseComponent component) { sendMessage(new BaseComponent[] {component}); }
        @Override public void sendMessage(BaseComponent... components) { sendMessage(ChatMessageType.CHAT, components); }
        @Override public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (!connected) return;
            if (position == ChatMessageType.ACTION_BAR) StandInServer.out("[" + name + "] (action bar) " + BaseComponent.toLegacyText(components));
            else StandInServer.out("[" + name + "] " + StandInServer.describe(components));
        }
    };

    StandInPlayer(StandInServer server, String name, Location spawn, boolean playedBefore) {
        // Each player gets the offline-mode UUID derived from its name, the same one an
        // offline-mode server gives; an online-mode server uses account UUIDs instead.
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), spawn);
        this.server = server;
        this.name = name;
        this.playedBefore = playedBefore;
    }

    /** The connection closes before the quit event, the player goes offline after it. */
    void disconnected() { connected = false; }
    void left() { online = false; }

    /** Sets the cause of the last damage and the killing player; (null, null) after respawning. */
    void damaged(EntityDamageEvent cause, Player killer) {
        lastDamage = cause;
        this.killer = killer;
    }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public boolean isOnline() { return online; }
    /**
     * Validity here follows only the online flag, so a dead or removed player still counts as
     * valid while it stays online.
     */
    @Override public boolean isValid() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean hasPermission(String node) { return server.hasPermission(name, node, isOp()); }
    @Override public boolean isOp() { return server.isOp(name); }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public Inventory getEnderChest() { return enderChest; }
    @Override public Player.Spigot spigot() { return spigot; }
    @Override public void updateCommands() {}

    @Override public void sendMessage(String message) {
        if (connected && message != null) StandInServer.out("[" + name + "] " + message);
    }

    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }

    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (connected && location != null && sound != null) StandInServer.out("[" + name + "] (sound) " + sound.getKey() + " " + volume + " " + pitch);
    }

    @Override public boolean equals(Object o) { return o instanceof Player p && p.getUniqueId().equals(getUniqueId()); }
    @Override public int hashCode() { return getUniqueId().hashCode(); }
}
