// Stand-in for net.minecraft.world.item.crafting.Ingredient, written from the mod's calls.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) { this.items = items; }

    public static Ingredient of(ItemLike... items) { return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new)); }
    public static Ingredient of(ItemStack... stacks) { return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::copy).toArray(ItemStack[]::new)); }

    public ItemStack[] getItems() { return Arrays.stream(items).map(ItemStack::copy).toArray(ItemStack[]::new); }
    public boolean isEmpty() { return items.length == 0; }

    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        for (ItemStack s : items) if (s.is(stack.getItem())) return true;
        return false;
    }

    @Override public String toString() { return "Ingredient" + Arrays.toString(items); }
}
