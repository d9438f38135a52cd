// Stand-in for the Minecraft server's configuration API (org.bukkit.configuration.file); not the real software.
package org.bukkit.configuration.file;

/** Options of a YamlConfiguration: the header comment and whether defaults are copied into the saved output. */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    protected YamlConfigurationOptions() { }

    public String header() { return header; }
    /** Text written as "# " comment lines at the top of saveToString(). */
    public YamlConfigurationOptions header(String value) { header = value; return this; }

    public boolean copyDefaults() { return copyDefaults; }
    /** When true, default values count as set (getKeys, isSet) and are written by saveToString(). */
    public YamlConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
}
