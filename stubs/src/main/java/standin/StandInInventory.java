// Stand-in server: a player's inventory (main hand = the held hot-bar slot) or ender chest behind the stand-in API.
package standin;

import java.util.HashMap;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;

    StandInInventory(int size) { slots = new ItemStack[size]; }

    private void setItem(int index, ItemStack item) { slots[index] = item == null || item.getType().isAir() ? null : item; }
    @Override public ItemStack[] getContents() { return slots.clone(); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    /** The held item; air (not null) when the hand is empty. */
    @Override public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(org.bukkit.Material.AIR, 0) : slots[0];
    }

    /** Fills up stacks of the same plain item, then empty slots; returns what did not fit, by argument index. */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            int amount = item.getAmount(), max = item.getMaxStackSize();
            for (int s = 0; s < slots.length && amount > 0 && !item.hasItemMeta(); s++) {
                ItemStack slot = slots[s];
                if (slot == null || slot.getType() != item.getType() || slot.hasItemMeta() || slot.getAmount() >= max) continue;
                int move = Math.min(amount, max - slot.getAmount());
                slot.setAmount(slot.getAmount() + move);
                amount -= move;
            }
            for (int s = 0; s < slots.length && amount > 0; s++) {
                if (slots[s] != null) continue;
                ItemStack put = item.clone();
                put.setAmount(Math.min(amount, max));
                slots[s] = put;
                amount -= put.getAmount();
            }
            if (amount > 0) {
                item.setAmount(amount);
                left.put(i, item);
            }
        }
        return left;
    }
}
