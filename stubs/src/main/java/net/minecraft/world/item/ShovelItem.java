// Stand-in for net.minecraft.world.item.ShovelItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class ShovelItem extends net.minecraft.world.item.DiggerItem {
    public ShovelItem(Tier tier, Item.Properties properties) { super(tier, BlockTags.MINEABLE_WITH_SHOVEL, properties); }
}
