// Stand-in for net.minecraft.world.level.levelgen.Heightmap, written from the mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR(BlockState::blocksMotion),
        /**
         * Counts only water and lava blocks, while Minecraft checks any fluid state.
         */
        MOTION_BLOCKING(s -> s.blocksMotion() || s.is(Blocks.LAVA) || s.is(Blocks.WATER)),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || s.is(Blocks.LAVA) || s.is(Blocks.WATER)) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
