// Stand-in for net.minecraft.world.item.DiggerItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;

public class DiggerItem extends net.minecraft.world.item.TieredItem {
    /**
     * The block tag is ignored, whereas the game builds the tool's mining speeds from it.
     */
    public DiggerItem(Tier tier, TagKey<Block> blocks, Item.Properties properties) {
        super(tier, properties);
    }

    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.of(tier, attackDamage, attackSpeed);
    }
}
