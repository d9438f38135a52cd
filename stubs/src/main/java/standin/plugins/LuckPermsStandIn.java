// Stand-in for the LuckPerms plug-in: its net.luckperms.api.LuckPerms service, built from proxies
// that answer only the members gChat uses (users, primary and inherited groups, prefix, suffix).
package standin.plugins;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.query.QueryMode;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;

import standin.StandInPlugin;

/**
 * Registers a LuckPerms service built from interface proxies over per-player data that console lp
 * commands set; any member not named in a proxy throws UnsupportedOperationException, where
 * LuckPerms would answer it.
 */
public class LuckPermsStandIn extends StandInPlugin {

    /** What `lp` set for one player: groups in the order added, prefix, suffix. */
    private static final class Data {
        final List<String> groups = new ArrayList<>();
        volatile String prefix;
        volatile String suffix;
    }

    private final Map<String, Data> data = new ConcurrentHashMap<>();
    /**
     * Every query option here reports NON_CONTEXTUAL mode, even where LuckPerms' default
     * contextual options would be contextual.
     */
    private final QueryOptions queryOptions = proxy(QueryOptions.class, Map.of("mode", a -> QueryMode.NON_CONTEXTUAL));
    private final LuckPerms api;

    public LuckPermsStandIn() {
        super("LuckPerms");
        UserManager users = proxy(UserManager.class, Map.of("getUser", a -> a[0] instanceof UUID
                ? user(Bukkit.getPlayer((UUID) a[0]))
                : user(Bukkit.getPlayerExact((String) a[0]))));
        api = proxy(LuckPerms.class, Map.of(
                "getUserManager", a -> users,
                "getQueryOptionsRegistry", a -> proxy(QueryOptionsRegistry.class, Map.of(
                        "defaultContextualOptions", b -> queryOptions,
                        "defaultNonContextualOptions", b -> queryOptions)),
                "getContextManager", a -> proxy(ContextManager.class, Map.of(
                        "getQueryOptions", b -> b[0] instanceof User ? Optional.of(queryOptions) : queryOptions,
                        "getStaticQueryOptions", b -> queryOptions))));
    }

    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(LuckPerms.class, api, this, ServicePriority.Normal);
        provider("register", api);
    }

    @Override
    public void onDisable() {
        provider("unregister");
    }

    /** LuckPermsProvider.get() is filled by package-private methods, reached here by reflection. */
    private void provider(String method, Object... args) {
        try {
            Method m = args.length == 0 ? LuckPermsProvider.class.getDeclaredMethod(method)
                    : LuckPermsProvider.class.getDeclaredMethod(method, LuckPerms.class);
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().warning("LuckPermsProvider." + method + " failed: " + e);
        }
    }

    /** The loaded user of an online player; like LuckPerms, null for anyone not online. */
    private User user(Player player) {
        if (player == null) return null;
        String name = player.getName();
        UUID id = player.getUniqueId();
        Data d = data.computeIfAbsent(StandInPlugins.key(name), k -> new Data());
        List<String> groups;
        synchronized (d.groups) {
            // Groups are copied when the user is built, so later lp group commands do not show on
            // this User, unlike LuckPerms' live user; prefix and suffix are read on each call.
            groups = d.groups.isEmpty() ? List.of("default") : List.copyOf(d.groups);
        }
        CachedMetaData meta = proxy(CachedMetaData.class, Map.of("getPrefix", a -> d.prefix, "getSuffix", a -> d.suffix));
        CachedDataManager cached = proxy(CachedDataManager.class, Map.of("getMetaData", a -> meta));
        Function<Object[], Object> nodes = a -> {
            List<Node> out = new ArrayList<>();
            for (String g : groups) {
                InheritanceNode n = proxy(InheritanceNode.class, Map.of("getGroupName", b -> g,
                        "getKey", b -> "group." + g, "getValue", b -> true));
                if (a == null || a.length == 0 || ((NodeType<?>) a[0]).matches(n)) out.add(n);
            }
            return out;
        };
        // The primary group is the first group added, or default when none was added, not the one
        // LuckPerms stores; getInheritedGroups ignores its query options.
        return proxy(User.class, Map.of(
                "getUniqueId", a -> id,
                "getUsername", a -> name,
                "getPrimaryGroup", a -> groups.get(0),
                "getCachedData", a -> cached,
                "getQueryOptions", a -> queryOptions,
                "getNodes", nodes,
                "getInheritedGroups", a -> groups.stream().map(LuckPermsStandIn::group).toList()));
    }

    private static Group group(String name) {
        // Groups have no display name and an empty weight, whatever LuckPerms would hold for that
        // group.
        return proxy(Group.class, Map.of("getName", a -> name, "getDisplayName", a -> null,
                "getWeight", a -> OptionalInt.empty()));
    }

    /**
     * A proxy of the interface that answers the named methods; Object's methods and unnamed
     * default methods behave as usual, and any other method throws.
     */
    static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> impl) {
        InvocationHandler h = (self, m, args) -> {
            Function<Object[], Object> f = impl.get(m.getName());
            if (f != null) return f.apply(args);
            switch (m.getName()) {
                case "toString": return type.getSimpleName() + "(stand-in)";
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                default:
                    if (m.isDefault()) return InvocationHandler.invokeDefault(self, m, args);
                    throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + m.getName());
            }
        };
        return type.cast(Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[]{type}, h));
    }

    @Override
    public boolean onConsole(String[] w) {
        if (!w[0].equals("lp")) return false;
        if (w.length < 3 || !List.of("group", "prefix", "suffix").contains(w[2]) || (w[2].equals("group") && w.length != 4)) {
            getLogger().warning("usage: lp <player> group <name> | lp <player> prefix|suffix [text...]");
            return true;
        }
        Data d = data.computeIfAbsent(StandInPlugins.key(w[1]), k -> new Data());
        String text = StandInPlugins.rest(w, 3);
        switch (w[2]) {
            case "group":
                synchronized (d.groups) {
                    // LuckPerms keeps group names in lower case
                    String g = w[3].toLowerCase(Locale.ROOT);
                    if (!d.groups.contains(g)) d.groups.add(g);
                }
                getLogger().info(w[1] + " is now in group " + w[3].toLowerCase(Locale.ROOT));
                break;
            case "prefix":
                d.prefix = text.isEmpty() ? null : text;
                getLogger().info("prefix of " + w[1] + " set to \"" + text + "\"");
                break;
            default:
                d.suffix = text.isEmpty() ? null : text;
                getLogger().info("suffix of " + w[1] + " set to \"" + text + "\"");
        }
        return true;
    }
}
