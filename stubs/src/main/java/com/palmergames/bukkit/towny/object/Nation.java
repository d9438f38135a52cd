// Stand-in for Towny's nation: a name and an optional tag.
package com.palmergames.bukkit.towny.object;

public class Nation extends TownyObject {
    public Nation(String name) { super(name); }

    public boolean hasTag() { return !tag().isEmpty(); }
    public String getTag() { return tag(); }
    public void setTag(String tag) { tag(tag); }
}
