// Stand-in for net.minecraft.world.entity.player.Inventory, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));

    public Inventory(Player player) {
    }

    public ItemStack getItem(int slot) { return items.get(slot); }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /**
     * Unlike Minecraft, which first merges into matching partial stacks, this stub puts the whole
     * stack in the first empty slot.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int slot = getFreeSlot();
        if (slot < 0) return false;
        items.set(slot, stack.copy());
        stack.setCount(0);
        return true;
    }
}
