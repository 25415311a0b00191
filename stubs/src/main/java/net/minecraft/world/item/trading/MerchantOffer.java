// Stand-in for net.minecraft.world.item.trading.MerchantOffer, written from the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack result;

    /**
     * Cost and max uses are dropped here, unlike the real offer.
     */
    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses) {
        this.result = result;
    }

    public ItemStack getResult() { return result; }
}
