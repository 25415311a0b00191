// Stand-in for net.minecraft.world.item.BlockItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends net.minecraft.world.item.Item {
    /**
     * Block ignored; the real class keeps it.
     */
    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
    }
}
