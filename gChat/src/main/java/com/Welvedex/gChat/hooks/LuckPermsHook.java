package com.Welvedex.gChat.hooks;

import com.Welvedex.gChat.GChat;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

/**
 * Reads prefixes, suffixes and groups of loaded LuckPerms users. Results are cached per player
 * until removeCache (on quit) or clearCache (on reload and disable), so a change made in LuckPerms
 * while the player is online shows after one of those.
 */
public class LuckPermsHook {

    private final LuckPerms luckPerms;

    // ConcurrentHashMap rejects null, so a user who is not loaded is never cached.
    private final Map<UUID, String> prefixCache = new ConcurrentHashMap<>();
    private final Map<UUID, String> suffixCache = new ConcurrentHashMap<>();
    private final Map<UUID, String> groupCache = new ConcurrentHashMap<>();

    /**
     * The API arrives as Object from DependencyManager, which looks LuckPerms up by class name.
     */
    public LuckPermsHook(GChat plugin, Object api) {
        this.luckPerms = (LuckPerms) api;
    }

    /**
     * "" when the player has no prefix or is not loaded.
     */
    public String getPlayerPrefix(UUID uuid) {
        return getMeta(uuid, prefixCache, CachedMetaData::getPrefix);
    }

    public String getPlayerSuffix(UUID uuid) {
        return getMeta(uuid, suffixCache, CachedMetaData::getSuffix);
    }

    private String getMeta(UUID uuid, Map<UUID, String> cache, Function<CachedMetaData, String> value) {
        String cached = cache.get(uuid);
        if (cached != null) return cached;

        User user = luckPerms.getUserManager().getUser(uuid);
        if (user == null) return "";
        String text = Objects.requireNonNullElse(value.apply(user.getCachedData().getMetaData()), "");
        cache.put(uuid, text);
        return text;
    }

    /**
     * The primary group wins when it is among the lowercase groupKeys. Otherwise the first other
     * group of the user, in LuckPerms' inheritance order, that is among them; failing that, the
     * primary group. Example: primary "default" and groups [vip, builder] with keys {builder}
     * gives "builder". Null when the user is not loaded.
     */
    public String getPlayerGroup(UUID uuid, Set<String> groupKeys) {
        String cached = groupCache.get(uuid);
        if (cached != null) return cached;

        User user = luckPerms.getUserManager().getUser(uuid);
        if (user == null) return null;

        String group = user.getPrimaryGroup();
        if (!groupKeys.contains(group.toLowerCase())) {
            for (Group inherited : user.getInheritedGroups(user.getQueryOptions())) {
                if (groupKeys.contains(inherited.getName().toLowerCase())) {
                    group = inherited.getName();
                    break;
                }
            }
        }
        groupCache.put(uuid, group);
        return group;
    }

    public void removeCache(UUID uuid) {
        prefixCache.remove(uuid);
        suffixCache.remove(uuid);
        groupCache.remove(uuid);
    }

    public void clearCache() {
        prefixCache.clear();
        suffixCache.clear();
        groupCache.clear();
    }
}
