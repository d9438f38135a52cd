package com.Welvedex.gChat.hooks;

import com.Welvedex.gChat.GChat;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
        String cached = prefixCache.get(uuid);
        if (cached != null) return cached;

        CachedMetaData meta = getMetaData(uuid);
        if (meta == null) return "";
        String prefix = meta.getPrefix() != null ? meta.getPrefix() : "";
        prefixCache.put(uuid, prefix);
        return prefix;
    }

    public String getPlayerSuffix(UUID uuid) {
        String cached = suffixCache.get(uuid);
        if (cached != null) return cached;

        CachedMetaData meta = getMetaData(uuid);
        if (meta == null) return "";
        String suffix = meta.getSuffix() != null ? meta.getSuffix() : "";
        suffixCache.put(uuid, suffix);
        return suffix;
    }

    private CachedMetaData getMetaData(UUID uuid) {
        User user = luckPerms.getUserManager().getUser(uuid);
        return user != null ? user.getCachedData().getMetaData() : null;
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
