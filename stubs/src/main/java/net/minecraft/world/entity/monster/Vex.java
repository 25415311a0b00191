// Stand-in for net.minecraft.world.entity.monster.Vex, written from the mod's calls.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Vex extends Monster {
    private Mob owner;
    private boolean hasLimitedLife;
    private int limitedLifeTicks;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Mob owner) {
        this.owner = owner;
    }

    @Nullable
    public Mob getOwner() {
        return owner;
    }

    public void setLimitedLife(int ticks) {
        hasLimitedLife = true;
        limitedLifeTicks = ticks;
    }

    public int getLimitedLifeTicks() {
        return limitedLifeTicks;
    }

    /**
     * Does nothing here, while the game stores the charging flag in synched entity data.
     */
    public void setIsCharging(boolean charging) {
    }

    @Override
    public void tick() {
        super.tick();
        if (hasLimitedLife && isAlive() && --limitedLifeTicks <= 0) {
            limitedLifeTicks = 20;
            // The game uses starvation damage here, not generic.
            hurt(damageSources().generic(), 1.0F);
        }
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || net.minecraft.world.entity.raid.Raider.areIllagerFriends(this, other);
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (hasLimitedLife) {
            tag.putInt("life_ticks", limitedLifeTicks);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("life_ticks")) {
            setLimitedLife(tag.getInt("life_ticks"));
        }
    }
}
