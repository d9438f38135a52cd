/*
 * Rebroadcasts advancement completions as the plugin's own chat message, and can switch off the
 * vanilla announcement when the config asks for it. Each completion is filtered first: recipe
 * unlocks, advancements with no display or that opt out of chat, and (optionally) non-minecraft
 * namespaces are dropped. The remaining ones become a translatable chat line whose coloured title
 * shows title and description on hover. Title and description are each resolved through a chain: a
 * Paper translation key read by reflection, a key derived from the vanilla path, the display's
 * plain text, and finally a name built from the key. The line goes to every online player whose
 * settings allow advancements, plus a console log.
 */
package com.Welvedex.gChat.listeners;

import com.Welvedex.gChat.GChat;

import java.lang.reflect.Method;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.TranslatableComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementDisplay;
import org.bukkit.advancement.AdvancementDisplayType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.world.WorldLoadEvent;

public class PlayerAdvancementListener implements Listener {

    /**
     * Vanilla paths whose translation key breaks the slash-to-dot rule used in
     * createAdvancementComponent; the value replaces the whole derived middle part of the key.
     */
    private static final Map<String, String> VANILLA_KEY_OVERRIDES = Map.of(
            "husbandry/obtain_netherite_hoe", "husbandry.netherite_hoe"
    );

    private final GChat plugin;
    /**
     * Reflective handles filled once by initPaperReflection; they are only invoked while
     * paperApiAvailable is true.
     */
    private Method paperTitleMethod, paperDescriptionMethod;
    private Class<?> kyoriTranslatableClass;
    private Method kyoriKeyMethod;
    /**
     * Becomes true only after all four lookups succeed, so a partly found API is never used.
     */
    private boolean paperApiAvailable = false;

    public PlayerAdvancementListener(GChat plugin) {
        this.plugin = plugin;
        initPaperReflection();

        // Switches off vanilla announcements in worlds already loaded at construction; onWorldLoad
        // covers worlds loaded afterwards.
        if (plugin.getConfigManager().isAdvancementsDisableVanilla()) {
            for (World world : Bukkit.getWorlds()) {
                world.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
            }
        }
    }

    /**
     * Looks up Paper's display type and Adventure's translatable component by name, so the
     * listener still works where they are absent; any missing class or method leaves the flag
     * false.
     */
    private void initPaperReflection() {
        try {
            Class<?> paperDisplayClass = Class.forName("io.papermc.paper.advancement.AdvancementDisplay");
            paperTitleMethod = paperDisplayClass.getMethod("title");
            paperDescriptionMethod = paperDisplayClass.getMethod("description");
            kyoriTranslatableClass = Class.forName("net.kyori.adventure.text.TranslatableComponent");
            kyoriKeyMethod = kyoriTranslatableClass.getMethod("key");
            paperApiAvailable = true;
        } catch (Exception ignored) {
            paperApiAvailable = false;
        }
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        if (plugin.getConfigManager().isAdvancementsDisableVanilla()) {
            event.getWorld().setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
        }
    }

    @EventHandler
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        Player player = event.getPlayer();
        Advancement advancement = event.getAdvancement();
        NamespacedKey nsKey = advancement.getKey();
        String namespace = nsKey.getNamespace();
        String key = nsKey.getKey();

        // Recipe unlocks are advancements too and are discarded before any other check.
        if (key.startsWith("recipes/")) return;

        AdvancementDisplay display = advancement.getDisplay();
        // Advancements without a display, or whose display opts out of chat, are never announced.
        if (display == null || !display.shouldAnnounceChat()) return;

        // Advancements from other namespaces (datapacks or plugins) pass only when the config
        // allows custom datapacks.
        if (!namespace.equals("minecraft") && !plugin.getConfigManager().isAdvancementsAnnounceCustomDatapacks()) {
            return;
        }

        AdvancementDisplayType displayType = display.getType();
        ChatColor titleColor = displayType == AdvancementDisplayType.CHALLENGE
                ? ChatColor.DARK_PURPLE : ChatColor.GREEN;

        String chatMessageKey;
        // These are client-side translation keys that take the player name and the title as the
        // two arguments added below, so each client renders the sentence in its own language; any
        // type other than challenge or goal uses the task wording.
        switch (displayType) {
            case CHALLENGE -> chatMessageKey = "chat.type.advancement.challenge";
            case GOAL -> chatMessageKey = "chat.type.advancement.goal";
            default -> chatMessageKey = "chat.type.advancement.task";
        }

        String fallbackTitle = display.getTitle();
        String fallbackDesc = display.getDescription();

        BaseComponent advTitle = createAdvancementComponent(display, namespace, key, true, fallbackTitle, titleColor);
        // A separate title instance goes inside the hover; reusing advTitle would nest the
        // component carrying the hover event inside its own hover text.
        BaseComponent hoverTitle = createAdvancementComponent(display, namespace, key, true, fallbackTitle, titleColor);
        BaseComponent advDesc = createAdvancementComponent(display, namespace, key, false, fallbackDesc, ChatColor.WHITE);

        advTitle.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Text(new BaseComponent[]{hoverTitle, new TextComponent("\n"), advDesc})));

        TranslatableComponent message = new TranslatableComponent(chatMessageKey);
        message.addWith(new TextComponent(player.getName()));
        message.addWith(advTitle);

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (plugin.getSettingsManager().getSettings(p.getUniqueId()).showAdvancements) {
                p.spigot().sendMessage(message);
            }
        }

        // The console gets a fixed-format line with the full namespaced key, whatever the players'
        // settings.
        Bukkit.getConsoleSender().sendMessage("§7[Advancement] " + player.getName() + " -> " + namespace + ":" + key);
    }

    /**
     * Returns at the first source that yields something. Example: vanilla "story/mine_stone"
     * becomes key "advancements.story.mine_stone.title", with the display text as fallback. A
     * datapack key "quests/find_gold_ore" with no Paper key and empty display text gives the title
     * "Find gold ore" and a gray generic description naming the namespace.
     */
    private BaseComponent createAdvancementComponent(AdvancementDisplay display, String namespace,
                                                     String key, boolean isTitle, String fallbackText, ChatColor color) {
        String paperKey = extractPaperTranslationKey(display, isTitle);

        if (paperKey != null) {
            TranslatableComponent comp = new TranslatableComponent(paperKey);
            // Clients that lack the key show the fallback instead; null or empty text is not set.
            if (fallbackText != null && !fallbackText.isEmpty()) comp.setFallback(fallbackText);
            comp.setColor(color);
            return comp;
        }

        if (namespace.equals("minecraft")) {
            String mappedKey = VANILLA_KEY_OVERRIDES.getOrDefault(key, key.replace('/', '.'));
            String suffix = isTitle ? ".title" : ".description";
            TranslatableComponent comp = new TranslatableComponent("advancements." + mappedKey + suffix);
            if (fallbackText != null && !fallbackText.isEmpty()) comp.setFallback(fallbackText);
            comp.setColor(color);
            return comp;
        }

        if (fallbackText != null && !fallbackText.isEmpty()) {
            TextComponent comp = new TextComponent(fallbackText);
            comp.setColor(color);
            return comp;
        }

        // Takes the last path segment, turns underscores into spaces and capitalises the first
        // letter; an empty segment falls back to the whole key.
        String[] parts = key.split("/");
        String rawName = parts[parts.length - 1].replace("_", " ");
        String niceName = rawName.isEmpty() ? key : Character.toUpperCase(rawName.charAt(0)) + rawName.substring(1);
        // In this last resort the description is not derived from the key; it is a gray label that
        // shows the namespace.
        TextComponent comp = new TextComponent(isTitle ? niceName : "Достижение (" + namespace + ")");
        comp.setColor(isTitle ? color : ChatColor.GRAY);
        return comp;
    }

    /**
     * Returns null in five cases: the Paper classes were not found, the component is absent, it is
     * not translatable, its key is not a String, or reflection throws. The caller then uses the
     * derived or plain-text sources.
     */
    private String extractPaperTranslationKey(AdvancementDisplay display, boolean isTitle) {
        if (!paperApiAvailable) return null;
        try {
            Object kyoriComponent = (isTitle ? paperTitleMethod : paperDescriptionMethod).invoke(display);
            if (kyoriComponent == null || !kyoriTranslatableClass.isInstance(kyoriComponent)) return null;
            Object key = kyoriKeyMethod.invoke(kyoriComponent);
            if (!(key instanceof String translationKey)) return null;
            return translationKey;
        } catch (Exception e) {
            return null;
        }
    }
}
