// Stand-in for net.minecraft.world.entity.projectile.AbstractHurtingProjectile, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 direction, Level level) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getY(), owner.getZ());
        setYRot(owner.getYRot());
        setXRot(owner.getXRot());
        Vec3 motion = direction.normalize().scale(accelerationPower);
        setDeltaMovement(motion);
        faceMotion(motion);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 0.0) {
            // Drag is 0.95 in every medium here, while Minecraft uses a lower inertia in water.
            setDeltaMovement(motion.add(motion.normalize().scale(accelerationPower)).scale(0.95));
        }
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }
}
