/*
 * Combines mute checks from other moderation plugins. detectHooks rebuilds the hook list from
 * whichever of gMute, Essentials and AdvancedBan are present and enabled, the last two only when
 * their config switch is on. isPlayerMuted then asks each hook in turn. The constructor reads
 * plugin.getConfigManager(), so that manager must exist first.
 */
package com.Welvedex.gChat.managers;

import com.Welvedex.gChat.GChat;
import com.Welvedex.gChat.hooks.mute.AdvancedBanMuteHook;
import com.Welvedex.gChat.hooks.mute.EssentialsMuteHook;
import com.Welvedex.gChat.hooks.mute.GMuteHook;
import com.Welvedex.gChat.hooks.mute.MuteHook;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class MuteManager {

    private final GChat plugin;
    private final List<MuteHook> activeHooks = new ArrayList<>();

    public MuteManager(GChat plugin) {
        this.plugin = plugin;
        detectHooks();
    }

    private void detectHooks() {
        // Clearing first lets reload re-run detection without duplicating hooks.
        activeHooks.clear();
        ConfigManager cfg = plugin.getConfigManager();

        // gMute (всегда включен, если есть в системе)
        Plugin gmute = Bukkit.getPluginManager().getPlugin("gMute");
        if (gmute != null && gmute.isEnabled()) {
            activeHooks.add(new GMuteHook(plugin));
            plugin.getLogger().info("[Mute] gMute Hook registered.");
        }

        // Essentials (если включено в конфиге и плагин найден)
        Plugin ess = Bukkit.getPluginManager().getPlugin("Essentials");
        if (cfg.isEssentialsMuteEnabled() && ess != null && ess.isEnabled()) {
            activeHooks.add(new EssentialsMuteHook(plugin));
            plugin.getLogger().info("[Mute] Essentials Hook registered.");
        }

        // AdvancedBan (если включено в конфиге и плагин найден)
        Plugin ab = Bukkit.getPluginManager().getPlugin("AdvancedBan");
        if (cfg.isAdvancedBanMuteEnabled() && ab != null && ab.isEnabled()) {
            activeHooks.add(new AdvancedBanMuteHook(plugin));
            plugin.getLogger().info("[Mute] AdvancedBan Hook registered.");
        }
    }

    /**
     * Returns true as soon as any hook reports a mute; with no hooks registered the answer is
     * false.
     */
    public boolean isPlayerMuted(Player player) {
        for (MuteHook hook : activeHooks) {
            if (hook.isMuted(player)) {
                return true; // Достаточно мута хотя бы от одного плагина
            }
        }
        return false;
    }

    /**
     * Picks up config switches and plugins enabled or disabled since the last detection.
     */
    public void reload() {
        detectHooks();
    }
}
