// Stand-in for net.minecraft.world.level.ClipContext, written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    public boolean hits(BlockState state) {
        if (state.isAir()) return false;
        // Every hit block counts as a whole cube, and SOURCE_ONLY also accepts flowing liquid,
        // unlike the game.
        if (state.isLiquid()) return fluid == Fluid.ANY || fluid == Fluid.SOURCE_ONLY || (fluid == Fluid.WATER && state.is(Blocks.WATER));
        return block == Block.OUTLINE || block == Block.VISUAL || state.blocksMotion();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
