// Stand-in for net.minecraft.world.entity.boss.enderdragon.EndCrystal, written from the mod's calls.
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's crystal, this stub does not explode when hurt.
 */
public class EndCrystal extends net.minecraft.world.entity.Entity {
    private BlockPos beamTarget;
    private boolean showBottom = true;

    public EndCrystal(EntityType<? extends EndCrystal> type, Level level) {
        super(type, level);
    }

    public EndCrystal(Level level, double x, double y, double z) {
        this(EntityType.END_CRYSTAL, level);
        setPos(x, y, z);
    }

    public void setBeamTarget(@Nullable BlockPos target) {
        beamTarget = target;
    }

    @Nullable
    public BlockPos getBeamTarget() {
        return beamTarget;
    }

    public void setShowBottom(boolean show) {
        showBottom = show;
    }

    public boolean showsBottom() {
        return showBottom;
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }
}
