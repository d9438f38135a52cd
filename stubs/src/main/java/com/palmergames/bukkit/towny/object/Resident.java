// Stand-in for Towny's resident: a player, possibly in a town.
package com.palmergames.bukkit.towny.object;

public class Resident extends TownyObject {
    private volatile Town town;

    public Resident(String name) { super(name); }

    public boolean hasTown() { return town != null; }
    /** Throws, like Towny, when the resident has no town. */
    public Town getTown() { if (town == null) throw new IllegalStateException(getName() + " has no town"); return town; }
    public void setTown(Town town) { this.town = town; }
}
