// Stand-in for net.minecraft.world.entity.projectile.EvokerFangs, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends net.minecraft.world.entity.Entity {
    public static final int BITE_TICK = -8;
    public static final int LIFETIME = 22;
    public static final float DAMAGE = 6.0F;
    private int warmupDelayTicks;
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRotRadians, int warmupDelay, @Nullable LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot((float) Math.toDegrees(yRotRadians));
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides here, while in Minecraft only the server counts down and bites and
        // the client just plays the effects.
        if (--warmupDelayTicks < 0) {
            if (warmupDelayTicks == BITE_TICK) {
                for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2, 0.0, 0.2), e -> true)) {
                    bite(target);
                }
            }
            if (warmupDelayTicks <= -LIFETIME) {
                discard();
            }
        }
    }

    private void bite(LivingEntity target) {
        if (target.isAlive() && !target.isInvulnerable() && target != owner && (owner == null || !owner.isAlliedTo(target))) {
            target.hurt(damageSources().indirectMagic(this, owner), DAMAGE);
        }
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }

    @Nullable
    public LivingEntity getOwner() {
        return owner;
    }
}
