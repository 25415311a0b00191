/*
 * Simulates a homing soul missile without a real entity: each tick it steers, moves, draws
 * particles and checks for hits. The boolean returned by tick tells the holder whether to keep the
 * missile. spawn normalises the launch velocity to 0.55 blocks per tick and refuses a null owner
 * or a near-zero velocity. The missile ends on its first hit, on entering an unloaded position or
 * a non-air block, when its owner dies, or after 80 ticks.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class WardenSoulMissile implements DisplayProjectile {
    private final LivingEntity owner;
    private final LivingEntity preferredTarget;
    private Vec3 position;
    private Vec3 velocity;
    private int homingTicks;
    private final float damage;
    private final boolean soulFire;
    private final double particleScale;
    private final double hitRadius;
    private int age;

    private WardenSoulMissile(
        LivingEntity owner,
        LivingEntity preferredTarget,
        Vec3 position,
        Vec3 velocity,
        int homingTicks,
        float damage,
        boolean soulFire,
        double particleScale,
        double hitRadius
    ) {
        this.owner = owner;
        this.preferredTarget = preferredTarget;
        this.position = position;
        this.velocity = velocity;
        this.homingTicks = homingTicks;
        this.damage = damage;
        this.soulFire = soulFire;
        this.particleScale = particleScale;
        this.hitRadius = hitRadius;
    }

    static WardenSoulMissile spawn(
        LivingEntity owner,
        LivingEntity preferredTarget,
        Vec3 position,
        Vec3 velocity,
        int homingTicks,
        float damage,
        boolean soulFire,
        double particleScale,
        double hitRadius
    ) {
        // Returns null rather than a missile here, so callers must check the result. The 1.0E-4
        // floor on squared length avoids normalising a zero vector.
        if (owner == null || velocity.lengthSqr() < 1.0E-4) {
            return null;
        }
        return new WardenSoulMissile(
            owner,
            preferredTarget,
            position,
            velocity.normalize().scale(0.55),
            homingTicks,
            damage,
            soulFire,
            particleScale,
            hitRadius
        );
    }

    @Override
    public boolean tick(ServerLevel level) {
        if (this.owner == null || !this.owner.isAlive()) {
            return false;
        }
        this.age++;
        // Homing runs only while homingTicks remain and the target is alive; after that the
        // missile flies straight.
        if (this.homingTicks > 0 && this.preferredTarget != null && this.preferredTarget.isAlive()) {
            Vec3 desired = this.preferredTarget.position().add(0.0, this.preferredTarget.getBbHeight() * 0.55, 0.0).subtract(this.position);
            if (desired.lengthSqr() > 1.0E-4) {
                // The 0.55 floor matches the launch speed set by spawn, and rescaling keeps that
                // speed, so the missile never slows.
                double speed = Math.max(0.55, this.velocity.length());
                // Blends 60% of the current velocity with a pull of speed × 0.55 toward the aim
                // point, then rescales to the old speed, so only the direction changes. Example:
                // velocity (0.55, 0, 0) with a target straight above gives (0.33, 0.3025, 0),
                // which is rescaled to length 0.55, a turn of about 42 degrees in one tick.
                this.velocity = this.velocity.scale(0.60).add(desired.normalize().scale(speed * 0.55));
                this.velocity = this.velocity.normalize().scale(speed);
            }
            this.homingTicks--;
        }

        this.position = this.position.add(this.velocity);
        this.spawnParticles(level);

        AABB area = new AABB(
            this.position.x - this.hitRadius,
            this.position.y - this.hitRadius,
            this.position.z - this.hitRadius,
            this.position.x + this.hitRadius,
            this.position.y + this.hitRadius,
            this.position.z + this.hitRadius
        );
        // Excludes the owner, dead entities and anything allied with the owner, such as members of
        // the same scoreboard team.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, target ->
            target != this.owner && target.isAlive() && !target.isAlliedTo(this.owner))) {
            // The box query is a cube, and this check narrows it to a sphere of hitRadius around
            // the missile centre, measured to the centre of the entity's box.
            if (entity.getBoundingBox().getCenter().distanceToSqr(this.position) <= this.hitRadius * this.hitRadius) {
                // The knockback along the flight direction, plus a small upward kick, is applied
                // only when hurt reports that the damage landed.
                if (entity.hurt(this.owner.damageSources().mobAttack(this.owner), this.damage)) {
                    entity.setDeltaMovement(entity.getDeltaMovement().add(this.velocity.normalize().scale(0.32)).add(0.0, 0.06, 0.0));
                }
                // The missile ends on the first entity inside the sphere even if hurt rejects the
                // damage, so a target that cannot be hurt still absorbs it.
                return false;
            }
        }

        BlockPos currentPos = BlockPos.containing(this.position);
        // Ends the missile rather than letting it continue into a position that is not loaded.
        if (!level.isLoaded(currentPos)) {
            return false;
        }
        // Any non-air block stops the missile, not only solid ones. Because age is incremented
        // before this check, the age > 1 condition lets the missile pass through blocks on its
        // first tick.
        if (!level.getBlockState(currentPos).isAir() && this.age > 1) {
            level.sendParticles(soulFire ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SOUL, this.position.x, this.position.y, this.position.z, 8, 0.12, 0.12, 0.12, 0.01);
            return false;
        }
        // age reaches 80 on the 80th tick, so the missile lives at most 80 ticks.
        return this.age < 80;
    }

    @Override
    public void discard(ServerLevel level) {
    }

    private void spawnParticles(ServerLevel level) {
        // The particle count scales with particleScale but never drops below 4. A scale of 0.5
        // rounds to 3 and is raised to 4; a scale of 2 gives 12 soul particles and 4 end-rod
        // particles.
        int particleCount = Math.max(4, (int) Math.round(6.0 * this.particleScale));
        double spread = 0.06 * this.particleScale;
        level.sendParticles(this.soulFire ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SOUL, this.position.x, this.position.y, this.position.z, particleCount, spread, spread, spread, 0.01);
        level.sendParticles(ParticleTypes.END_ROD, this.position.x, this.position.y, this.position.z, Math.max(1, particleCount / 3), spread * 0.6, spread * 0.6, spread * 0.6, 0.005);
    }
}
