// Stand-in for net.minecraft.world.entity.monster.EnderMan, written from the mod's calls.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnderMan extends Monster {
    /**
     * This is not saved here, unlike the game, which stores it as carriedBlockState.
     */
    private BlockState carriedBlock;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    public void setCarriedBlock(@Nullable BlockState state) {
        carriedBlock = state;
    }

    @Nullable
    public BlockState getCarriedBlock() {
        return carriedBlock;
    }
}
