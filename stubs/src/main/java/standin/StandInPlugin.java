// Stand-in server: base class of the stand-ins for other plug-ins, registered by the stand-in server.
package standin;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class StandInPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final Logger logger;
    volatile boolean enabled;

    protected StandInPlugin(String name) {
        description = new PluginDescriptionFile(name, "1.0.0-standin", getClass().getName());
        logger = StandInServer.logger(name);
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public File getDataFolder() { return new File(StandInServer.current().pluginsFolder(), getName()); }
    @Override public Logger getLogger() { return logger; }
    @Override public Server getServer() { return Bukkit.getServer(); }
    public void onEnable() {}
    public void onDisable() {}

    /** A console line the server does not know, split on spaces; true when this stand-in handled it. */
    public boolean onConsole(String[] words) { return false; }
}
