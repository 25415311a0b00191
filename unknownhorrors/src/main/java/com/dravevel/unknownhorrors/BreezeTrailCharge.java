/*
 * Runs a server-side charge that is not an entity: spawn aims it at a fixed point, and each tick
 * call moves it in a straight line, leaves particles, and reports whether it is still alive. The
 * charge ends when it hits the first living non-allied entity, reaches its target, enters a
 * non-air block after age 2, loses its owner, or passes 45 ticks. discard does nothing, so a
 * charge ends only when tick returns false.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class BreezeTrailCharge implements DisplayProjectile {
    private final LivingEntity owner;
    private final Vec3 lockedTarget;
    private Vec3 position;
    private Vec3 velocity;
    private final float damage;
    private int age;

    private BreezeTrailCharge(LivingEntity owner, Vec3 lockedTarget, Vec3 position, Vec3 velocity, float damage) {
        this.owner = owner;
        this.lockedTarget = lockedTarget;
        this.position = position;
        this.velocity = velocity;
        this.damage = damage;
    }

    /**
     * This returns null without an owner or target. Otherwise velocity is a constant step of speed
     * blocks per tick toward the target.
     */
    static BreezeTrailCharge spawn(LivingEntity owner, Vec3 origin, Vec3 lockedTarget, double speed, float damage) {
        if (owner == null || lockedTarget == null) {
            return null;
        }

        Vec3 direction = lockedTarget.subtract(origin);
        // When the origin lies within 0.01 blocks of the target, the owner's look vector replaces
        // the direction so that a near-zero vector is never normalised.
        if (direction.lengthSqr() < 1.0E-4D) {
            direction = owner.getLookAngle();
        }

        return new BreezeTrailCharge(owner, lockedTarget, origin, direction.normalize().scale(speed), damage);
    }

    @Override
    public boolean tick(ServerLevel level) {
        if (owner == null || !owner.isAlive()) {
            return false;
        }

        age++;
        position = position.add(velocity);
        spawnTrail(level);

        // The hitbox is a 1.2-block cube centred on the charge.
        AABB hitBox = new AABB(
                position.x - 0.6D,
                position.y - 0.6D,
                position.z - 0.6D,
                position.x + 0.6D,
                position.y + 0.6D,
                position.z + 0.6D
        );

        // Only the first matching entity takes damage, because returning false ends the charge.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                hitBox,
                entity -> entity != owner && entity.isAlive() && !entity.isAlliedTo(owner)
        )) {
            burst(level, target.position());
            target.hurt(owner.damageSources().mobAttack(owner), this.damage);
            Vec3 push = target.position().subtract(position);
            // If the target sits exactly on the charge, the push falls back to straight up.
            if (push.lengthSqr() < 1.0E-4D) {
                push = new Vec3(0.0D, 0.2D, 0.0D);
            }
            // This adds 0.75 along the push direction plus 0.28 upward to the target's current
            // motion.
            target.setDeltaMovement(target.getDeltaMovement().add(push.normalize().scale(0.75D)).add(0.0D, 0.28D, 0.0D));
            return false;
        }

        // Here && binds tighter than ||. Arrival means within about 0.84 blocks, since 0.84
        // squared is about 0.7, and the block test is skipped for the first two ticks.
        if (position.distanceToSqr(lockedTarget) < 0.7D || !level.getBlockState(BlockPos.containing(position)).isAir() && age > 2) {
            burst(level, position);
            return false;
        }

        // At a speed of 1.0, the charge travels about 45 blocks before it expires without a burst.
        return age < 45;
    }

    @Override
    public void discard(ServerLevel level) {
    }

    private void spawnTrail(ServerLevel level) {
        level.sendParticles(ParticleTypes.GUST, position.x, position.y, position.z, 2, 0.08D, 0.08D, 0.08D, 0.01D);
        level.sendParticles(ParticleTypes.CLOUD, position.x, position.y, position.z, 2, 0.04D, 0.04D, 0.04D, 0.005D);
    }

    private void burst(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, center.x, center.y, center.z, 3, 0.15D, 0.15D, 0.15D, 0.0D);
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z, 12, 0.3D, 0.2D, 0.3D, 0.02D);
    }
}
