// Stand-in for net.minecraft.world.entity.monster.Creeper, written from the mod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public static final int MAX_SWELL = 30;
    private boolean ignited;
    private int swell;
    private int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public void ignite() {
        ignited = true;
    }

    public boolean isIgnited() {
        return ignited;
    }

    @Override
    public void tick() {
        // The fuse here is fixed at 30 and only counts up, while the game reads Fuse from save
        // data and shrinks the swell when not ignited.
        if (ignited && isAlive() && ++swell >= MAX_SWELL) {
            swell = MAX_SWELL;
            if (!level().isClientSide()) {
                // The game doubles this radius for a charged creeper.
                level().explode(this, getX(), getY(), getZ(), explosionRadius, Level.ExplosionInteraction.MOB);
                discard();
            }
            return;
        }
        super.tick();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("ignited", ignited);
        tag.putByte("ExplosionRadius", (byte) explosionRadius);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ignited = tag.getBoolean("ignited");
        if (tag.contains("ExplosionRadius")) {
            explosionRadius = tag.getByte("ExplosionRadius");
        }
    }
}
