// The stand-in server: runs a plug-in jar on the stand-in Minecraft server API, driven by console lines.
package standin;

/*
 * Start: java -jar gchat-stubs-1.0.0-server.jar [--plugin JAR] [--dir DIR] [--with Name1,Name2] [--modrinth PORT VERSION]
 * (defaults: gChat/target/gChat.jar, ./run). Console lines come from standard input; at their end the
 * plug-ins are disabled and the server exits. Empty lines and lines starting with # are skipped.
 * In-process (tests): new StandInServer(dir, out), addStandIns(names), startModrinth(port, version),
 * loadPlugin(jar or classes folder), line(consoleLine), stop().
 *
 * Console lines (P = a player name):
 *   join P | quit P | chat P TEXT | cmd P COMMAND LINE | console COMMAND LINE | tab P COMMAND LINE (end it with a
 *   space to complete an empty argument) | perm P NODE [false] | op P [false] | move P WORLD X Y Z (a new world
 *   is loaded on first use) | hand P MATERIAL[*] [AMOUNT] [NAME [| LORE LINE]...] (* = enchanted) |
 *   give P MATERIAL [AMOUNT] | ender P MATERIAL [AMOUNT] | die P [by KILLER | mob ENTITY_TYPE [CUSTOM NAME] | cause CAUSE] |
 *   advance P NS:KEY TYPE TITLE | DESCRIPTION (TYPE: TASK, GOAL or CHALLENGE, +"/quiet" = not announced; "-" = no display) |
 *   wait SECONDS; any other line goes, split on spaces, to the stand-in plug-ins (--with).
 * Time: the main thread ticks (20 a second) only while a line is handled or during wait. After each line the
 * server runs the next tick (its async tasks start at the end of a tick), and one more tick each time async tasks
 * have finished, so a script always prints the same.
 *
 * Output lines ("\n" inside a message is written as a backslash and n):
 *   [P] TEXT                          a message to player P, legacy text with its section-sign codes
 *   [P] TEXT {hover: TEXT} {click: ACTION VALUE}   a component message, with the events of its parts in order
 *   [P] (action bar) TEXT
 *   [P] (sound) NS:KEY VOLUME PITCH
 *   [P] (passenger TYPE #ID)          an entity was set riding the player
 *   [P] (tab) A, B, C                 tab completions
 *   [CONSOLE] TEXT                    a message to the console
 *   [LOG NAME] LEVEL MESSAGE          a plug-in's log line (NAME is Server for Bukkit.getLogger())
 *   [WORLD] (spawn TYPE #ID) TEXT     an entity spawned (a text display, with its text); [WORLD] (remove TYPE #ID)
 *   [SERVER] NOTE                     the stand-in server's own notes (unknown line, no such player, errors)
 */

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TranslatableComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import org.bukkit.*;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementDisplay;
import org.bukkit.advancement.AdvancementDisplayType;
import org.bukkit.command.*;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private static volatile StandInServer current;
    private static final ThreadLocal<Loading> LOADING = new ThreadLocal<>();
    private static final Object OUT_LOCK = new Object();

    /** What a JavaPlugin's constructor receives from the server that creates it. */
    public record Loading(PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {}

    private final Consumer<String> out;
    private final File dir;
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    final StandInPluginManager pluginManager = new StandInPluginManager(this);
    final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager.Services services = new StandInPluginManager.Services();
    private final Logger logger = logger("Server");
    private final Console console = new Console();
    private final Map<String, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> played = new HashSet<>(), ops = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Boolean>> perms = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private boolean modrinth;
    final java.util.concurrent.atomic.AtomicInteger entityIds = new java.util.concurrent.atomic.AtomicInteger();

    public StandInServer(Path serverDir, Consumer<String> out) {
        this.out = out;
        this.dir = serverDir.toFile();
        new File(dir, "plugins").mkdirs();
        synchronized (StandInServer.class) {
            if (current != null) throw new IllegalStateException("Another stand-in server is running; stop() it first");
            Bukkit.setServer(this);
            current = this;
        }
        worlds.add(new StandInWorld("world"));
    }

    public static StandInServer current() { return current; }

    /** Prints one output line: to the running server's consumer, else to standard output. */
    public static void out(String line) {
        StandInServer s = current;
        String text = line.replace("\r", "").replace("\n", "\\n");
        synchronized (OUT_LOCK) {
            if (s != null) s.out.accept(text); else System.out.println(text);
        }
    }

    public static Loading loading() { return LOADING.get(); }

    /** A logger that prints "[LOG name] LEVEL message" lines. */
    public static Logger logger(String name) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                Throwable t = r.getThrown();
                out("[LOG " + name + "] " + r.getLevel() + " " + new SimpleFormatter().formatMessage(r) + (t == null ? "" : " (" + t + ")"));
                if (t != null) t.printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    public File pluginsFolder() { return new File(dir, "plugins"); }

    // ---- the in-process API ----

    /** Registers and enables the named stand-in plug-ins (standin.plugins.StandInPlugins). */
    public void addStandIns(List<String> names) {
        for (String name : names) {
            StandInPlugin p = standin.plugins.StandInPlugins.create(name.trim());
            if (p == null) { out("[SERVER] No stand-in plug-in named " + name); continue; }
            scheduler.sync(() -> { pluginManager.add(p); pluginManager.enablePlugin(p); });
        }
        settle();
    }

    public void startModrinth(int port, String latestVersion) {
        standin.plugins.ModrinthStandIn.start(port, latestVersion);
        modrinth = true;
    }

    /** Loads a plug-in from its jar or classes folder (through its plugin.yml) and enables it. */
    public JavaPlugin loadPlugin(Path jarOrClasses) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrClasses.toUri().toURL()}, StandInServer.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new FileNotFoundException("No plugin.yml in " + jarOrClasses);
        PluginDescriptionFile desc;
        try (InputStream in = yml.openStream()) { desc = new PluginDescriptionFile(in); }
        JavaPlugin plugin = scheduler.callSync(() -> {
            LOADING.set(new Loading(desc, new File(pluginsFolder(), desc.getName()), loader));
            JavaPlugin p;
            try {
                p = Class.forName(desc.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
            } finally {
                LOADING.remove();
            }
            pluginManager.add(p);
            p.onLoad();
            desc.getCommands().forEach((name, values) -> commandMap.register(desc.getName(), pluginCommand(p, name, values)));
            pluginManager.enablePlugin(p);
            return p;
        });
        settle();
        return plugin;
    }

    private static PluginCommand pluginCommand(JavaPlugin p, String name, Map<String, Object> v) {
        PluginCommand c = new PluginCommand(name, p);
        if (v.get("description") != null) c.setDescription(v.get("description").toString());
        if (v.get("usage") != null) c.setUsage(v.get("usage").toString());
        if (v.get("permission") != null) c.setPermission(v.get("permission").toString());
        if (v.get("permission-message") != null) c.setPermissionMessage(v.get("permission-message").toString());
        Object a = v.get("aliases");
        List<String> aliases = new ArrayList<>();
        if (a instanceof List<?> l) l.forEach(x -> aliases.add(String.valueOf(x)));
        else if (a != null) aliases.add(a.toString());
        c.setAliases(aliases);
        return c;
    }

    /** Handles one console line and returns once the tasks it scheduled for the next tick have run. */
    public void line(String consoleLine) {
        String l = consoleLine.stripLeading();
        if (l.isBlank() || l.startsWith("#")) return;
        String[] w = l.split(" ", 3);
        try {
            switch (w[0]) {
                case "wait" -> { scheduler.run(Math.round(Double.parseDouble(w[1]) * 20)); settle(); return; }
                case "chat" -> chat(player(w[1]), w[2]);
                default -> scheduler.sync(() -> handle(l, w));
            }
        } catch (Exception e) {
            out("[SERVER] Cannot handle \"" + l + "\": " + e);
            if (!(e instanceof IllegalArgumentException || e instanceof ArrayIndexOutOfBoundsException)) e.printStackTrace();
        }
        settle();
    }

    /** Disables the plug-ins (last enabled first), stops the threads and frees Bukkit for another server. */
    public void stop() {
        if (current != this) return;
        try {
            scheduler.sync(pluginManager::disableAll);
        } finally {
            scheduler.shutdown();
            if (modrinth) standin.plugins.ModrinthStandIn.stop();
            HandlerList.unregisterAll();
            synchronized (StandInServer.class) {
                Bukkit.setServer(null);
                current = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Path plugin = Path.of("gChat/target/gChat.jar"), dir = Path.of("run");
        List<String> with = new ArrayList<>();
        String[] modrinthArgs = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--plugin" -> plugin = Path.of(args[++i]);
                case "--dir" -> dir = Path.of(args[++i]);
                case "--with" -> with.addAll(Arrays.asList(args[++i].split(",")));
                case "--modrinth" -> modrinthArgs = new String[] {args[++i], args[++i]};
                default -> { System.err.println("Unknown argument " + args[i]); System.exit(2); }
            }
        }
        StandInServer server = new StandInServer(dir, System.out::println);
        try {
            if (modrinthArgs != null) server.startModrinth(Integer.parseInt(modrinthArgs[0]), modrinthArgs[1]);
            server.addStandIns(with);
            server.loadPlugin(plugin);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) server.line(line);
        } finally {
            server.stop();
        }
        System.exit(0);
    }

    // ---- console lines ----

    private void handle(String l, String[] w) {
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "quit" -> quit(player(w[1]));
            case "cmd" -> command(player(w[1]), w[2]);
            case "console" -> dispatch(console, l.substring(8).strip());
            case "tab" -> {
                StandInPlayer p = player(w[1]);
                String cmd = w.length > 2 ? w[2] : "";
                List<String> list = commandMap.tabComplete(p, cmd.startsWith("/") ? cmd.substring(1) : cmd);
                out("[" + p.getName() + "] (tab) " + (list == null ? "" : String.join(", ", list)));
            }
            case "perm" -> {
                String[] a = w[2].split(" ");
                perms.computeIfAbsent(w[1].toLowerCase(Locale.ROOT), k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(a[0], a.length < 2 || Boolean.parseBoolean(a[1]));
            }
            case "op" -> {
                if (w.length > 2 && w[2].equals("false")) ops.remove(w[1].toLowerCase(Locale.ROOT)); else ops.add(w[1].toLowerCase(Locale.ROOT));
            }
            case "move" -> {
                String[] a = w[2].split(" ");
                World world = getWorld(a[0]);
                if (world == null) {
                    worlds.add(world = new StandInWorld(a[0]));
                    pluginManager.callEvent(new WorldLoadEvent(world));
                }
                player(w[1]).setLocation(new Location(world, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            }
            case "hand" -> {
                String[] a = w[2].split(" ", 3);
                boolean enchanted = a[0].endsWith("*");
                Material m = Material.valueOf(a[0].replace("*", "").toUpperCase(Locale.ROOT));
                int amount = 1, rest = 1;
                if (a.length > 1 && a[1].matches("\\d+")) { amount = Integer.parseInt(a[1]); rest = 2; }
                ItemStack item = new ItemStack(m, amount);
                String name = String.join(" ", Arrays.copyOfRange(a, Math.min(rest, a.length), a.length));
                if (!name.isEmpty() || enchanted) {
                    StandInItemMeta meta = (StandInItemMeta) item.getItemMeta();
                    String[] parts = name.split(" \\| ");
                    if (!parts[0].isEmpty()) meta.setDisplayName(parts[0]);
                    if (parts.length > 1) meta.setLore(Arrays.asList(parts).subList(1, parts.length));
                    meta.setEnchanted(enchanted);
                    item.setItemMeta(meta);
                }
                player(w[1]).getInventory().setItemInMainHand(item);
            }
            case "give", "ender" -> {
                String[] a = w[2].split(" ");
                ItemStack item = new ItemStack(Material.valueOf(a[0].toUpperCase(Locale.ROOT)), a.length > 1 ? Integer.parseInt(a[1]) : 1);
                StandInPlayer p = player(w[1]);
                (w[0].equals("give") ? p.getInventory() : p.getEnderChest()).addItem(item);
            }
            case "die" -> die(player(w[1]), w.length > 2 ? w[2].split(" ", 3) : new String[0]);
            case "advance" -> advance(player(w[1]), w[2]);
            default -> {
                String[] words = l.split(" ");
                for (org.bukkit.plugin.Plugin p : pluginManager.getPlugins())
                    if (p instanceof StandInPlugin s && s.isEnabled() && s.onConsole(words)) return;
                out("[SERVER] Unknown console line: " + l);
            }
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = online.get(name.toLowerCase(Locale.ROOT));
        if (p == null) throw new IllegalArgumentException("no player " + name + " is online");
        return p;
    }

    private void join(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (online.containsKey(key)) throw new IllegalArgumentException(name + " is already online");
        StandInPlayer p = new StandInPlayer(this, name, worlds.get(0).getSpawnLocation(), played.contains(key));
        online.put(key, p);
        PlayerJoinEvent e = new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game");
        pluginManager.callEvent(e);
        broadcast(e.getJoinMessage());
    }

    private void quit(StandInPlayer p) {
        p.disconnected();
        PlayerQuitEvent e = new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game");
        pluginManager.callEvent(e);
        online.remove(p.getName().toLowerCase(Locale.ROOT));
        played.add(p.getName().toLowerCase(Locale.ROOT));
        p.left();
        broadcast(e.getQuitMessage());
    }

    /** The chat event runs off the main thread, as a client's chat does; then the message goes to its recipients. */
    private void chat(StandInPlayer p, String message) {
        scheduler.async(() -> {
            AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, message, new LinkedHashSet<>(getOnlinePlayers()));
            pluginManager.callEvent(e);
            if (e.isCancelled()) return;
            String text = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
            for (Player r : e.getRecipients()) r.sendMessage(text);
            console.sendMessage(text);
        });
    }

    private void command(StandInPlayer p, String line) {
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, line.startsWith("/") ? line : "/" + line);
        pluginManager.callEvent(e);
        if (!e.isCancelled()) dispatch(p, e.getMessage().substring(1));
    }

    private boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            return commandMap.dispatch(sender, commandLine);
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            return true;
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!dispatchCommand(sender, commandLine)) sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    private void die(StandInPlayer p, String[] a) {
        String message = p.getName() + " died";
        if (a.length >= 2 && a[0].equals("by")) {
            StandInPlayer killer = player(a[1]);
            p.damaged(new EntityDamageByEntityEvent(killer, p, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 20), killer);
            message = p.getName() + " was slain by " + killer.getName();
        } else if (a.length >= 2 && a[0].equals("mob")) {
            StandInEntity.Mob mob = new StandInEntity.Mob(EntityType.valueOf(a[1].toUpperCase(Locale.ROOT)), p.getLocation());
            if (a.length > 2) mob.setCustomName(a[2]);
            p.damaged(new EntityDamageByEntityEvent(mob, p, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 20), null);
            message = p.getName() + " was slain by " + mob.getName();
        } else if (a.length >= 2 && a[0].equals("cause")) {
            p.damaged(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.valueOf(a[1].toUpperCase(Locale.ROOT)), 20), null);
        } else if (a.length > 0) {
            throw new IllegalArgumentException("die P [by KILLER | mob TYPE [NAME] | cause CAUSE]");
        }
        PlayerDeathEvent e = new PlayerDeathEvent(p, message);
        pluginManager.callEvent(e);
        if (Boolean.TRUE.equals(p.getWorld().getGameRuleValue(GameRule.SHOW_DEATH_MESSAGES))) broadcast(e.getDeathMessage());
        p.damaged(null, null);
    }

    private void advance(StandInPlayer p, String rest) {
        String[] a = rest.split(" ", 3);
        NamespacedKey key = NamespacedKey.fromString(a[0]);
        if (key == null) throw new IllegalArgumentException("bad key " + a[0]);
        AdvancementDisplay display = null;
        if (!a[1].equals("-")) {
            String[] text = (a.length > 2 ? a[2] : "").split(" \\| ", 2);
            boolean quiet = a[1].toLowerCase(Locale.ROOT).endsWith("/quiet");
            AdvancementDisplayType type = AdvancementDisplayType.valueOf(a[1].replaceAll("(?i)/quiet$", "").toUpperCase(Locale.ROOT));
            display = new AdvancementImpl.Display(text[0], text.length > 1 ? text[1] : "", !quiet, type);
        }
        AdvancementImpl adv = new AdvancementImpl(key, display);
        pluginManager.callEvent(new PlayerAdvancementDoneEvent(p, adv));
        if (display != null && display.shouldAnnounceChat() && Boolean.TRUE.equals(p.getWorld().getGameRuleValue(GameRule.ANNOUNCE_ADVANCEMENTS))) {
            String verb = switch (display.getType()) {
                case TASK -> "has made the advancement \u00a7a[";
                case GOAL -> "has reached the goal \u00a7a[";
                case CHALLENGE -> "has completed the challenge \u00a75[";
            };
            broadcast(p.getName() + " " + verb + display.getTitle() + "]");
        }
    }

    record AdvancementImpl(NamespacedKey getKey, AdvancementDisplay getDisplay) implements Advancement {
        record Display(String getTitle, String getDescription, boolean shouldAnnounceChat, AdvancementDisplayType getType) implements AdvancementDisplay {}
    }

    private void broadcast(String message) {
        if (message == null || message.isEmpty()) return;
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
    }

    /** After a line: runs the next tick, then more ticks while async tasks were busy. */
    private void settle() {
        for (int i = 0; i < 50; i++) {
            long done = scheduler.asyncDone();
            scheduler.sync(scheduler::tick);
            if (!scheduler.awaitAsyncIdle() || done == scheduler.asyncDone()) break;
        }
    }

    // ---- permissions (used by players and the console) ----

    boolean hasPermission(String name, String node, boolean op) {
        Map<String, Boolean> effective = new HashMap<>();
        pluginManager.permissions().forEach((n, perm) -> { if (perm.getDefault().getValue(op)) grant(effective, n, true, 0); });
        if (name != null) perms.getOrDefault(name.toLowerCase(Locale.ROOT), Map.of()).forEach((n, v) -> grant(effective, n, v, 0));
        Boolean v = effective.get(node.toLowerCase(Locale.ROOT));
        if (v != null) return v;
        var declared = pluginManager.permissions().get(node.toLowerCase(Locale.ROOT));
        return declared != null ? declared.getDefault().getValue(op) : op;
    }

    private void grant(Map<String, Boolean> map, String node, boolean value, int depth) {
        map.put(node.toLowerCase(Locale.ROOT), value);
        var perm = pluginManager.permissions().get(node.toLowerCase(Locale.ROOT));
        if (perm != null && depth < 20) perm.getChildren().forEach((child, v) -> grant(map, child, v == value, depth + 1));
    }

    boolean isOp(String name) { return ops.contains(name.toLowerCase(Locale.ROOT)); }

    // ---- output of components ----

    /** Legacy text of the components, then the hover text and click action of each part that has them. */
    static String describe(BaseComponent... components) {
        StringBuilder sb = new StringBuilder(BaseComponent.toLegacyText(components));
        Object[] last = new Object[2];
        for (BaseComponent c : components) events(c, sb, last);
        return sb.toString();
    }

    private static void events(BaseComponent c, StringBuilder sb, Object[] last) {
        HoverEvent hover = c.getHoverEvent();
        if (hover != null && !hover.equals(last[0])) {
            last[0] = hover;
            StringBuilder h = new StringBuilder();
            for (Content content : hover.getContents()) {
                if (content instanceof Text t && t.getValue() instanceof BaseComponent[] parts) h.append(BaseComponent.toLegacyText(parts));
                else if (content instanceof Text t) h.append(t.getValue());
                else h.append(content);
            }
            sb.append(" {hover: ").append(h).append('}');
        }
        ClickEvent click = c.getClickEvent();
        if (click != null && !click.equals(last[1])) {
            last[1] = click;
            sb.append(" {click: ").append(click.getAction()).append(' ').append(click.getValue()).append('}');
        }
        if (c instanceof TranslatableComponent t && t.getWith() != null) for (BaseComponent w : t.getWith()) events(w, sb, last);
        if (c.getExtra() != null) for (BaseComponent e : c.getExtra()) events(e, sb, last);
    }

    // ---- Server ----

    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "1.0.0-standin (MC: 1.21.4)"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<? extends Player> getOnlinePlayers() { synchronized (online) { return List.copyOf(online.values()); } }

    @Override public Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /** The online player of that name, else the only one whose name starts with it (ignoring case). */
    @Override public Player getPlayer(String name) {
        Player exact = getPlayerExact(name), found = null;
        if (exact != null) return exact;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) {
                if (found != null) return null;
                found = p;
            }
        }
        return found;
    }

    @Override public Player getPlayerExact(String name) { return name == null ? null : online.get(name.toLowerCase(Locale.ROOT)); }
    @Override public List<World> getWorlds() { return List.copyOf(worlds); }

    private World getWorld(String name) {
        for (World w : worlds) if (w.getName().equalsIgnoreCase(name)) return w;
        return null;
    }

    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override public PluginCommand getPluginCommand(String name) {
        return commandMap.getCommand(name) instanceof PluginCommand c ? c : null;
    }

    @Override public boolean isPrimaryThread() { return scheduler.isMainThread(); }

    private final class Console implements ConsoleCommandSender {
        private final CommandSender.Spigot spigot = new CommandSender.Spigot() {
            @Override public void sendMessage(BaseComponent component) { sendMessage(new BaseComponent[] {component}); }
            @Override public void sendMessage(BaseComponent... components) { out("[CONSOLE] " + describe(components)); }
        };
        @Override public void sendMessage(String message) { out("[CONSOLE] " + message); }
        @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return StandInServer.this.hasPermission(null, name, true); }
        @Override public boolean isOp() { return true; }
        @Override public CommandSender.Spigot spigot() { return spigot; }
    }
}
