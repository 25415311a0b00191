// Stand-in for net.minecraft.world.item.BannerItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BannerItem extends net.minecraft.world.item.BlockItem {
    /**
     * wallBlock is ignored; Minecraft places it against walls.
     */
    public BannerItem(Block block, Block wallBlock, Item.Properties properties) {
        super(block, properties);
    }
}
