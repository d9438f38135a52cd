/*
 * Bootstraps the chat plugin: onEnable builds the managers and optional integration hooks in a
 * fixed order, then registers listeners and commands, starts metrics and an update check.
 * onDisable tears the same pieces down, and reloadPlugin re-reads configuration and brings each
 * hook in line with the current dependencies and settings. Other classes reach shared state
 * through this instance's getters or the static getInstance(). Each player's current chat mode is
 * held here in a concurrent map and falls back to the configured default.
 */
package com.Welvedex.gChat;

import com.Welvedex.gChat.api.SettingsGuiProvider;
import com.Welvedex.gChat.commands.BroadcastCommand;
import com.Welvedex.gChat.commands.ClearChatCommand;
import com.Welvedex.gChat.commands.GChatCommand;
import com.Welvedex.gChat.commands.GlobalChatCommand;
import com.Welvedex.gChat.commands.IgnoreCommand;
import com.Welvedex.gChat.commands.LocalChatCommand;
import com.Welvedex.gChat.commands.MsgCommand;
import com.Welvedex.gChat.commands.MuteChatCommand;
import com.Welvedex.gChat.commands.ReplyCommand;
import com.Welvedex.gChat.commands.SettingsCommand;
import com.Welvedex.gChat.hooks.AuthMeHook;
import com.Welvedex.gChat.hooks.DiscordSRVHook;
import com.Welvedex.gChat.hooks.LuckPermsHook;
import com.Welvedex.gChat.hooks.PlaceholderAPIHook;
import com.Welvedex.gChat.hooks.TownyHook;
import com.Welvedex.gChat.libs.bstats.bukkit.Metrics;
import com.Welvedex.gChat.listeners.PlayerAdvancementListener;
import com.Welvedex.gChat.listeners.PlayerChatListener;
import com.Welvedex.gChat.listeners.PlayerCommandListener;
import com.Welvedex.gChat.listeners.PlayerConnectionListener;
import com.Welvedex.gChat.listeners.PlayerDeathListener;
import com.Welvedex.gChat.managers.BroadcastManager;
import com.Welvedex.gChat.managers.ChannelManager;
import com.Welvedex.gChat.managers.ChatBubbleManager;
import com.Welvedex.gChat.managers.ChatManager;
import com.Welvedex.gChat.managers.ConfigManager;
import com.Welvedex.gChat.managers.DependencyManager;
import com.Welvedex.gChat.managers.IgnoreManager;
import com.Welvedex.gChat.managers.LogManager;
import com.Welvedex.gChat.managers.MessageManager;
import com.Welvedex.gChat.managers.MuteManager;
import com.Welvedex.gChat.managers.PlayerSettingsManager;
import com.Welvedex.gChat.placeholders.GChatExpansion;
import com.Welvedex.gChat.utils.UpdateChecker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's entry class; most fields are only assigned in onEnable, so every getter returns
 * null before enable, and hook getters also return null whenever the matching plugin is absent or
 * switched off in config.
 */
public class GChat extends JavaPlugin {

    /** Modrinth project ID for update checking */
    public static final String MODRINTH_PROJECT_ID = "gchat-plugin";

    /**
     * Managers are built once in onEnable; reloadPlugin reloads them in place and only creates the
     * mute and chat bubble managers anew if they are still null.
     */
    private ConfigManager configManager;
    private MessageManager messageManager;
    private ChatManager chatManager;
    private BroadcastManager broadcastManager;
    private DependencyManager dependencyManager;
    private LogManager logManager;
    private ChannelManager channelManager;
    private ChatBubbleManager chatBubbleManager;
    private MuteManager muteManager;
    private IgnoreManager ignoreManager;
    private PlayerSettingsManager settingsManager;
    private UpdateChecker updateChecker;

    /**
     * Each hook stays null unless its plugin was detected (and, for DiscordSRV and Towny, enabled
     * in config); reloadPlugin may create or drop them later.
     */
    private LuckPermsHook luckPermsHook;
    private PlaceholderAPIHook placeholderAPIHook;
    private DiscordSRVHook discordSRVHook;
    private TownyHook townyHook;
    private AuthMeHook authMeHook;

    /**
     * Only players who were given a mode have an entry here; the map is not saved, so modes reset
     * on restart. ConcurrentHashMap lets different threads read and write without extra locking.
     */
    private final Map<UUID, String> playerChatModes = new ConcurrentHashMap<>();

    /**
     * Static handle returned by getInstance(); it is not cleared in onDisable.
     */
    private static GChat instance;

    // Optional settings GUI provider, null until one is set
    private SettingsGuiProvider settingsGuiProvider = null;

    @Override
    public void onEnable() {
        // Set before any manager is constructed, so a constructor that calls getInstance() already
        // sees this plugin.
        instance = this;

        // Initialize configuration
        this.configManager = new ConfigManager(this);

        // Initialize message manager
        this.messageManager = new MessageManager(this);

        // Initialize dependency manager
        this.dependencyManager = new DependencyManager(this);

        // Initialize log manager
        this.logManager = new LogManager(this);

        // Initialize player settings manager
        this.settingsManager = new PlayerSettingsManager(this);

        // Initialize ignore manager
        this.ignoreManager = new IgnoreManager(this);

        // Check for optional dependencies
        this.dependencyManager.checkDependencies();

        // Initialize LuckPerms hook if available
        if (dependencyManager.hasLuckPerms()) {
            // Relies on checkDependencies() having run just above; before it, the has* checks
            // would not reflect the installed plugins.
            this.luckPermsHook = new LuckPermsHook(this, dependencyManager.getLuckPermsAPI());
        }

        // Initialize PlaceholderAPI hook if available
        if (dependencyManager.hasPlaceholderAPI()) {
            this.placeholderAPIHook = new PlaceholderAPIHook(this);
            // The placeholder expansion is registered together with the hook, so both exist or
            // neither does.
            new GChatExpansion(this).register();
        }

        // Initialize DiscordSRV hook if available and enabled
        if (dependencyManager.hasDiscordSRV() && configManager.isDiscordEnabled()) {
            this.discordSRVHook = new DiscordSRVHook(this);
            // subscribe() is paired with unsubscribe() in onDisable and in reloadPlugin when the
            // integration is switched off.
            this.discordSRVHook.subscribe();
        }

        // Initialize Mute Manager
        this.muteManager = new MuteManager(this);

        // Initialize Towny hook if available and enabled
        if (dependencyManager.hasTowny() && configManager.isTownyEnabled()) {
            this.townyHook = new TownyHook(this);
            getLogger().info("Towny integration enabled.");
        }

        // Initialize AuthMe hook if available
        if (dependencyManager.hasAuthMe()) {
            // Unlike DiscordSRV and Towny, AuthMe has no config switch here; detection alone
            // creates the hook.
            this.authMeHook = new AuthMeHook(this);
        }

        // Initialize chat bubble manager
        this.chatBubbleManager = new ChatBubbleManager(this);

        // Initialize chat manager
        this.chatManager = new ChatManager(this);

        // Initialize broadcast manager
        this.broadcastManager = new BroadcastManager(this);
        // Broadcasts start immediately after construction; cancelBroadcasts() in onDisable stops
        // them.
        this.broadcastManager.scheduleBroadcasts();

        // Initialize channel manager
        this.channelManager = new ChannelManager(this);

        // Register event listeners
        registerListeners();

        // Register commands
        registerCommands();

        // Initialize bStats metrics
        int pluginId = 30690;
        // Metrics failures are caught so a problem there only logs a warning instead of aborting
        // the rest of onEnable.
        try {
            new Metrics(this, pluginId);
            getLogger().info("bStats метрики успешно подключены!");
        } catch (Exception e) {
            getLogger().warning("Не удалось запустить bStats.");
        }

        // Initialize update checker
        String modrinthProjectId = getConfig().getString("update-checker.modrinth-project-id", MODRINTH_PROJECT_ID);
        // The project id comes from config key update-checker.modrinth-project-id, falling back to
        // MODRINTH_PROJECT_ID; the same id builds the download hint in the log banner and the
        // admin join message.
        this.updateChecker = new UpdateChecker(this, modrinthProjectId);

        // Check for updates if enabled in config
        if (getConfig().getBoolean("update-checker.enabled", true)) {
            // The callback receives whether a newer version exists; the banner is logged only when
            // it is true.
            updateChecker.checkForUpdates(hasUpdate -> {
                if (hasUpdate) {
                    getLogger().warning("========================================");
                    getLogger().warning("A new version of gChat is available!");
                    getLogger().warning("Current: " + getDescription().getVersion() + " | Latest: " + updateChecker.getLatestVersion());
                    getLogger().warning("Download: https://modrinth.com/plugin/" + modrinthProjectId);
                    getLogger().warning("========================================");
                }
            });
        }

        // Listen for admin join to notify about updates
        getServer().getPluginManager().registerEvents(new Listener() {
            // Inline listener for players with the gchat.admin permission; it checks the update
            // checker at each join rather than once, so the result can change between joins.
            @EventHandler
            public void onAdminJoin(PlayerJoinEvent event) {
                if (event.getPlayer().hasPermission("gchat.admin") && updateChecker != null && updateChecker.isUpdateAvailable()) {
                    event.getPlayer().sendMessage("\u00a78[\u00a7egChat\u00a78] \u00a7aA new version of gChat is available: \u00a7f" + updateChecker.getLatestVersion());
                    event.getPlayer().sendMessage("\u00a78[\u00a7egChat\u00a78] \u00a77Download: \u00a7ehttps://modrinth.com/plugin/" + modrinthProjectId);
                }
            }
        }, this);

        getLogger().info("gChat plugin enabled!");
    }

    /**
     * Each step is null-checked because Bukkit can run onDisable after an onEnable that threw
     * partway, and hooks are null when their plugin is missing.
     */
    @Override
    public void onDisable() {
        // Cancel broadcasts
        if (broadcastManager != null) {
            // Scheduled broadcasts are stopped first, before the managers they might use are torn
            // down.
            broadcastManager.cancelBroadcasts();
        }

        // Shutdown chat bubble manager
        if (chatBubbleManager != null) {
            chatBubbleManager.shutdown();
        }

        // Unregister all channels
        if (channelManager != null) {
            channelManager.unregisterAll();
        }

        // Unsubscribe from DiscordSRV
        if (discordSRVHook != null) {
            discordSRVHook.unsubscribe();
        }

        // Clear LuckPerms cache
        if (luckPermsHook != null) {
            luckPermsHook.clearCache();
        }

        // Save all player settings
        if (settingsManager != null) {
            // Settings and ignore lists are flushed to storage here; anything not saved before
            // this point is lost on shutdown.
            settingsManager.saveAllOnDisable();
        }

        // Save all player ignores
        if (ignoreManager != null) {
            ignoreManager.saveAllOnDisable();
        }

        // Shut down log manager
        if (logManager != null) {
            // The log manager is shut down last, after the other teardown steps.
            logManager.onDisable();
        }

        // Chat modes are discarded, not persisted.
        playerChatModes.clear();
        getLogger().info("gChat plugin disabled!");
    }

    /**
     * Called after every manager exists, since each listener is given the plugin and can read
     * managers through its getters.
     */
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PlayerChatListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerConnectionListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerDeathListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerCommandListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerAdvancementListener(this), this);
    }

    /**
     * Each name must be declared in plugin.yml; registerCommand silently skips any that is not.
     */
    private void registerCommands() {
        // Main command
        registerCommand("gchat", new GChatCommand(this));

        // Chat mode commands
        registerCommand("g", new GlobalChatCommand(this));
        registerCommand("l", new LocalChatCommand(this));

        // Broadcast command
        registerCommand("broadcast", new BroadcastCommand(this));

        // Social commands
        registerCommand("msg", new MsgCommand(this));
        registerCommand("reply", new ReplyCommand(this));
        registerCommand("ignore", new IgnoreCommand(this));
        registerCommand("settings", new SettingsCommand(this));

        // Moderation commands
        registerCommand("mutechat", new MuteChatCommand(this));
        registerCommand("clearchat", new ClearChatCommand(this));
    }

    /**
     * getCommand returns null for names missing from plugin.yml, in which case nothing is
     * registered. An executor that also implements TabCompleter is reused as the completer, so one
     * object handles both.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        if (command != null) {
            command.setExecutor(executor);
            if (executor instanceof TabCompleter tabCompleter) {
                command.setTabCompleter(tabCompleter);
            }
        }
    }

    /**
     * Order matters: channels are unregistered and bubbles cleaned before configs are reread,
     * dependencies are then re-checked, hooks are reconciled, and only afterwards are chat,
     * broadcast and channel state rebuilt from the new settings.
     */
    public void reloadPlugin() {
        // Unregister old channels
        if (channelManager != null) {
            channelManager.unregisterAll();
        }

        // Clean up chat bubbles
        if (chatBubbleManager != null) {
            chatBubbleManager.cleanup();
        }

        // Reload all configs
        configManager.reloadConfigs();
        // Messages are reloaded right after the configs so later steps see the new text.
        messageManager.loadMessages();

        // Reload log formatter
        if (logManager != null) {
            logManager.reloadFormatter();
        }

        // Update dependency manager
        dependencyManager.checkDependencies();

        // Reinitialize LuckPerms hook if available
        if (dependencyManager.hasLuckPerms()) {
            // An existing LuckPerms hook is kept and only its cache cleared; a new one is built
            // only when none existed before.
            if (luckPermsHook == null) {
                luckPermsHook = new LuckPermsHook(this, dependencyManager.getLuckPermsAPI());
            } else {
                luckPermsHook.clearCache();
            }
        }

        // Reinitialize PlaceholderAPI hook if available
        if (dependencyManager.hasPlaceholderAPI() && placeholderAPIHook == null) {
            // The expansion is registered only when the hook is first created, so a reload with an
            // existing hook does not register it again.
            placeholderAPIHook = new PlaceholderAPIHook(this);
            new GChatExpansion(this).register();
        }

        // Reload mute manager
        if (muteManager == null) {
            // Created if enable never built it; otherwise the existing manager rereads its
            // settings.
            muteManager = new MuteManager(this);
        } else {
            muteManager.reload();
        }

        // Reinitialize DiscordSRV hook if available and enabled
        boolean discordShouldBeEnabled = dependencyManager.hasDiscordSRV() && configManager.isDiscordEnabled();
        if (discordShouldBeEnabled && discordSRVHook == null) {
            discordSRVHook = new DiscordSRVHook(this);
            discordSRVHook.subscribe();
        } else if (!discordShouldBeEnabled && discordSRVHook != null) {
            discordSRVHook.unsubscribe();
            discordSRVHook = null;
        }

        // Update AuthMe hook
        if (dependencyManager.hasAuthMe() && authMeHook == null) {
            // Created only when AuthMe is present and no hook exists; if AuthMe is no longer
            // detected the reference is dropped.
            authMeHook = new AuthMeHook(this);
        } else if (!dependencyManager.hasAuthMe()) {
            authMeHook = null;
        }

        // Update Towny hook
        boolean townyShouldBeEnabled = dependencyManager.hasTowny() && configManager.isTownyEnabled();
        // Dropping the Towny hook only clears the reference; unlike DiscordSRV there is no
        // unsubscribe call.
        if (townyShouldBeEnabled && townyHook == null) {
            townyHook = new TownyHook(this);
        } else if (!townyShouldBeEnabled) {
            townyHook = null;
        }

        // Create chat bubble manager if missing
        if (chatBubbleManager == null) {
            // Built here only when onEnable never created it; otherwise the earlier cleanup() has
            // already handled existing bubbles.
            chatBubbleManager = new ChatBubbleManager(this);
        }

        // Reload other managers
        chatManager.reload();
        // Chat and broadcast managers reload after the hooks are settled, and channels are loaded
        // last from the freshly read config.
        broadcastManager.reload();

        // Reload channels
        channelManager.loadChannels();
    }

    /**
     * Returns null whenever AuthMe was not detected at enable or the last reload.
     */
    public AuthMeHook getAuthMeHook() {
        return authMeHook;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public BroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public DependencyManager getDependencyManager() {
        return dependencyManager;
    }

    public LogManager getLogManager() {
        return logManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public ChatBubbleManager getChatBubbleManager() {
        return chatBubbleManager;
    }

    public MuteManager getMuteManager() {
        return muteManager;
    }

    public IgnoreManager getIgnoreManager() {
        return ignoreManager;
    }

    public PlayerSettingsManager getSettingsManager() {
        return settingsManager;
    }

    /**
     * Hook getters may return null, so callers must check before use.
     */
    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    public PlaceholderAPIHook getPlaceholderAPIHook() {
        return placeholderAPIHook;
    }

    public DiscordSRVHook getDiscordSRVHook() {
        return discordSRVHook;
    }

    public TownyHook getTownyHook() {
        return townyHook;
    }

    public String getPlayerChatMode(UUID uuid) {
        // The default is looked up on every call and never stored, so after a config reload
        // changes the default from, say, global to local, every player without an entry is
        // reported as local.
        return playerChatModes.getOrDefault(uuid, configManager.getDefaultChatMode());
    }

    public void setPlayerChatMode(UUID uuid, String mode) {
        // Overwrites any earlier mode; ConcurrentHashMap rejects a null uuid or mode with a
        // NullPointerException.
        playerChatModes.put(uuid, mode);
    }

    public void removePlayerChatMode(UUID uuid) {
        // Removing the entry makes getPlayerChatMode fall back to the configured default again.
        playerChatModes.remove(uuid);
    }

    /**
     * Null until onEnable has run.
     */
    public static GChat getInstance() {
        return instance;
    }

    // ===== Settings GUI API =====

    /**
     * Get the settings GUI provider if available.
     *
     * @return SettingsGuiProvider or null if none has been set
     */
    public SettingsGuiProvider getSettingsGuiProvider() {
        return settingsGuiProvider;
    }

    /**
     * Set the settings GUI provider.
     *
     * @param provider the GUI provider implementation
     */
    public void setSettingsGuiProvider(SettingsGuiProvider provider) {
        // Replaces any earlier provider; passing null returns getSettingsGuiProvider to reporting
        // none.
        this.settingsGuiProvider = provider;
    }
}
