// Stands in for the Minecraft server's API (org.bukkit); not the real software.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
