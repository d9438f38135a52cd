// Stand-in server: item meta behind the stand-in API's ItemMeta (display name, lore, enchanted or not).
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private boolean enchanted;

    public boolean isEmpty() { return displayName == null && lore == null && !enchanted; }
    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    @Override public boolean hasEnchants() { return enchanted; }
    /** The stand-in has no enchantment types: an item is just enchanted or not. */
    public void setEnchanted(boolean value) { enchanted = value; }

    @Override public StandInItemMeta clone() {
        StandInItemMeta m = new StandInItemMeta();
        m.displayName = displayName; m.enchanted = enchanted; m.setLore(lore);
        return m;
    }
}
