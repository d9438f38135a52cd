/*
 * Builds a configured death message and sends it to online players whose settings allow death
 * messages, plus the console. Templates are tried in order. First comes the player-kill template
 * when a killer is known. Next, the mob-kill template when the last damage came from a non-player
 * living entity, directly or through a projectile it shot. Then a template keyed by the damage
 * cause name, and last the generic one. If none applies, nothing is sent and the vanilla message
 * stays.
 */
package com.Welvedex.gChat.listeners;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.managers.ConfigManager;
import com.Welvedex.gChat.utils.ChatColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeathListener implements Listener {

    private final GChat plugin;
    private final ConfigManager config;

    public PlayerDeathListener(GChat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfigManager();
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!config.isDeathMessagesEnabled()) return;

        Player player = event.getEntity();
        Player killer = player.getKiller();

        String customDeathMessage = null;

        if (killer != null) {
            String template = config.getDeathMsgPlayerKill();
            // A null player-kill template falls straight to the generic message, because the cause
            // lookup only runs when there is no killer.
            if (template != null) {
                customDeathMessage = template.replace("%player%", player.getName()).replace("%killer%", killer.getName());
            }
        } else {
            // Without a recorded damage cause, only the generic template remains.
            EntityDamageEvent lastDamage = player.getLastDamageCause();
            if (lastDamage != null) {
                if (lastDamage instanceof EntityDamageByEntityEvent damageByEntity) {
                    Entity damager = damageByEntity.getDamager();
                    // A projectile's kill counts for the mob that shot it.
                    if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter) damager = shooter;
                    // Players are left out here because player kills go through getKiller; a
                    // player damager who is not credited as killer falls through to the cause
                    // template.
                    if (damager instanceof LivingEntity && !(damager instanceof Player)) {
                        String template = config.getDeathMsgMobKill();
                        if (template != null) {
                            // A custom name takes precedence over the entity's default name.
                            String mobName = damager.getCustomName() != null ? damager.getCustomName() : damager.getName();
                            customDeathMessage = template.replace("%player%", player.getName()).replace("%killer_mob%", mobName);
                        }
                    }
                }

                if (customDeathMessage == null) {
                    // Example: a fatal fall has cause FALL, so the config is asked for the
                    // template stored under "FALL".
                    String causeName = lastDamage.getCause().name();
                    String causeMsg = config.getDeathMsgCause(causeName);
                    if (causeMsg != null) customDeathMessage = causeMsg.replace("%player%", player.getName());
                }
            }
        }

        if (customDeathMessage == null) {
            String fallback = config.getDeathMsgOther();
            // Returning here also leaves the vanilla death message untouched.
            if (fallback == null) return;
            customDeathMessage = fallback.replace("%player%", player.getName());
        }

        customDeathMessage = ChatColorUtils.translateColors(customDeathMessage, true, true);

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (plugin.getSettingsManager().getSettings(p.getUniqueId()).showDeathMessages) {
                p.sendMessage(customDeathMessage);
            }
        }
        Bukkit.getConsoleSender().sendMessage(customDeathMessage);

        // The vanilla message is hidden only after a custom one was sent, and only when
        // configured.
        if (config.isHideDefaultDeathMessage()) event.setDeathMessage(null);
    }
}
