// Stand-in for Towny's named object, the base of residents, towns and nations.
package com.palmergames.bukkit.towny.object;

public abstract class TownyObject {
    private final String name;
    private volatile String tag = "";

    protected TownyObject(String name) { this.name = name; }

    public String getName() { return name; }

    // The tag of a town or nation (Towny has it on those two only)
    String tag() { return tag; }
    void tag(String tag) { this.tag = tag == null ? "" : tag; }
}
