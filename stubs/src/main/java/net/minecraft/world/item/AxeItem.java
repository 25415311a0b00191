// Stand-in for net.minecraft.world.item.AxeItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class AxeItem extends net.minecraft.world.item.DiggerItem {
    public AxeItem(Tier tier, Item.Properties properties) { super(tier, BlockTags.MINEABLE_WITH_AXE, properties); }
}
