// Stand-in for the Minecraft server's configuration API (org.bukkit.configuration); not the real software.
package org.bukkit.configuration;

/** An in-memory root section with optional defaults. */
public class MemoryConfiguration extends MemorySection implements Configuration {
    protected Configuration defaults;

    public MemoryConfiguration() { }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }

    @Override
    public void setDefaults(Configuration defaults) { this.defaults = defaults; }

    @Override
    public Configuration getDefaults() { return defaults; }

    /** Whether defaults count as present for getKeys, isSet and saving (options().copyDefaults()). */
    protected boolean copiesDefaults() { return false; }
}
