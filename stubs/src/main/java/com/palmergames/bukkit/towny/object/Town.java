// Stand-in for Towny's town: a name, an optional tag and an optional nation.
package com.palmergames.bukkit.towny.object;

public class Town extends TownyObject {
    private volatile Nation nation;

    public Town(String name) { super(name); }

    public boolean hasTag() { return !tag().isEmpty(); }
    public String getTag() { return tag(); }
    public void setTag(String tag) { tag(tag); }
    public boolean hasNation() { return nation != null; }
    /** Throws, like Towny, when the town has no nation. */
    public Nation getNation() { if (nation == null) throw new IllegalStateException(getName() + " has no nation"); return nation; }
    public void setNation(Nation nation) { this.nation = nation; }
}
