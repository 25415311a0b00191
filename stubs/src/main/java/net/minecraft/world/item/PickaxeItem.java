// Stand-in for net.minecraft.world.item.PickaxeItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends net.minecraft.world.item.DiggerItem {
    public PickaxeItem(Tier tier, Item.Properties properties) { super(tier, BlockTags.MINEABLE_WITH_PICKAXE, properties); }
}
