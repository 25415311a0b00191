// Stand-in for net.minecraft.world.item.trading.MerchantOffer, written from the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack result;
    private final int maxUses;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses) {
        this.costA = costA;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getResult() { return result; }
}
