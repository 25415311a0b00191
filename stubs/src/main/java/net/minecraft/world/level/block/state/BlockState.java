// Stand-in for net.minecraft.world.level.block.state.BlockState, written from the mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }
    public boolean isAir() { return block.isAir(); }
    public boolean isLiquid() { return block.isLiquid(); }
    public boolean canBeReplaced() { return block.isReplaceable(); }
    public boolean blocksMotion() { return block.hasCollision(); }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.defaultDestroyTime(); }
    /**
     * Uses the collision and full-shape flags and ignores level and pos, while Minecraft tests the
     * block's actual collision shape.
     */
    public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) { return block.hasCollision() && block.hasFullShape(); }
    public SoundType getSoundType() { return block.getSoundType(); }

    @Override
    public String toString() { return block.toString(); }
}
