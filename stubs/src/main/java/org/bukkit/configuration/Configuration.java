// Stand-in for the Minecraft server's configuration API (org.bukkit.configuration); not the real software.
package org.bukkit.configuration;

/** A root section that may carry a second configuration of default values. */
public interface Configuration extends ConfigurationSection {
    @Override
    void addDefault(String path, Object value);
    void setDefaults(Configuration defaults);
    Configuration getDefaults();
}
