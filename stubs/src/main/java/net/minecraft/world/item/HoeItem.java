// Stand-in for net.minecraft.world.item.HoeItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class HoeItem extends net.minecraft.world.item.DiggerItem {
    public HoeItem(Tier tier, Item.Properties properties) { super(tier, BlockTags.MINEABLE_WITH_HOE, properties); }
}
