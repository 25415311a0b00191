/*
 * Runs one homing sword projectile for a WitherBoss: spawn creates a glowing item display holding
 * a netherite sword and returns the tracker, tick flies, steers and spins it and checks for hits,
 * and discard removes the display. Position, velocity and spin live in this object, and the
 * visible entity is reached only by its id through the level. Callers keep calling tick until it
 * returns false, and by then discard has already run.
 */
package com.dravevel.unknownhorrors;

import com.mojang.math.Transformation;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class ConstructSwordProjectile {
    private static final DustParticleOptions TELEGRAPH_RED = new DustParticleOptions(new Vector3f(0.95f, 0.08f, 0.08f), 1.15f);

    /**
     * Looked up through the level on every update; once the level no longer returns it, display
     * updates and discard do nothing.
     */
    private final int displayId;
    private final int targetId;
    private Vec3 position;
    private Vec3 velocity;
    private final float damage;
    private final int witherAmplifier;
    /**
     * Post-decremented by tick, so a light sword starting at 54 moves 54 times and is discarded on
     * the 55th call.
     */
    private int lifeTicks;
    private final double homingStrength;
    private final double hitRadius;
    private final float visualScale;
    private final float spinSpeed;
    private float roll;

    private ConstructSwordProjectile(
        int displayId,
        Vec3 position,
        Vec3 velocity,
        int targetId,
        float damage,
        int witherAmplifier,
        int lifeTicks,
        double homingStrength,
        double hitRadius,
        float visualScale,
        float spinSpeed
    ) {
        this.displayId = displayId;
        this.position = position;
        this.velocity = velocity;
        this.targetId = targetId;
        this.damage = damage;
        this.witherAmplifier = witherAmplifier;
        this.lifeTicks = lifeTicks;
        this.homingStrength = homingStrength;
        this.hitRadius = hitRadius;
        this.visualScale = visualScale;
        this.spinSpeed = spinSpeed;
        this.roll = 0.0f;
    }

    /**
     * Returns null with nothing spawned when the display cannot be created. The heavy flag picks
     * each tuning value: speed 1.08 vs 1.28, damage 12 vs 8, Wither amplifier 1 vs 0, life 72 vs
     * 54, homing 0.22 vs 0.17, hit radius 1.45 vs 1.15, scale 1.85 vs 1.55, spin 0.42 vs 0.68
     * radians per tick.
     */
    static ConstructSwordProjectile spawn(ServerLevel level, WitherBoss owner, LivingEntity target, Vec3 origin, Vec3 initialDirection, boolean heavy) {
        Vec3 velocity = safeNormalize(initialDirection).scale(heavy ? 1.08 : 1.28);
        Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
        if (display == null) {
            return null;
        }

        configureDisplay(display, origin, velocity, heavy ? 1.85f : 1.55f, 0.0f);
        level.addFreshEntity(display);
        level.sendParticles(TELEGRAPH_RED, origin.x, origin.y, origin.z, heavy ? 18 : 12, 0.18, 0.18, 0.18, 0.01);
        return new ConstructSwordProjectile(
            display.getId(),
            origin,
            velocity,
            target.getId(),
            heavy ? 12.0f : 8.0f,
            heavy ? 1 : 0,
            heavy ? 72 : 54,
            heavy ? 0.22 : 0.17,
            heavy ? 1.45 : 1.15,
            heavy ? 1.85f : 1.55f,
            heavy ? 0.42f : 0.68f
        );
    }

    boolean tick(ServerLevel level, WitherBoss owner) {
        // When the lifetime is over or the owner is dead, the display is removed before false is
        // returned.
        if (lifeTicks-- <= 0 || !owner.isAlive()) {
            discard(level);
            return false;
        }

        LivingEntity target = resolveTarget(level);
        if (target != null) {
            // Aims at 60% of the target's height above its feet.
            Vec3 desired = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0).subtract(position);
            // Skips steering within 0.01 blocks of the aim point, where no direction exists.
            if (desired.lengthSqr() > 0.0001) {
                desired = desired.normalize();
                // Keeps 84% of the velocity, adds homingStrength toward the target, then clamps
                // speed to 0.78–1.32. Flying straight in, speed settles at v = h / 0.16: a light
                // sword near 1.06, a heavy one at 1.375, clamped to 1.32.
                velocity = velocity.scale(0.84).add(desired.scale(homingStrength));
                double speed = Mth.clamp(velocity.length(), 0.78, 1.32);
                velocity = safeNormalize(velocity).scale(speed);
            }
        }

        // Moves before the hit test, so hits are checked at the new spot; without a live target
        // the last velocity carries on.
        position = position.add(velocity);
        roll += spinSpeed;
        updateDisplay(level);
        level.sendParticles(TELEGRAPH_RED, position.x, position.y, position.z, 2, 0.08, 0.08, 0.08, 0.0);
        level.sendParticles(ParticleTypes.SMOKE, position.x, position.y, position.z, 1, 0.04, 0.04, 0.04, 0.01);

        if (tryHit(level, owner)) {
            return false;
        }

        return true;
    }

    void discard(ServerLevel level) {
        Entity entity = level.getEntity(displayId);
        if (entity != null) {
            entity.discard();
        }
    }

    private LivingEntity resolveTarget(ServerLevel level) {
        Entity entity = level.getEntity(targetId);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * Candidates touch a cube of half-size hitRadius and are not the owner, dead or allied to it;
     * each also needs its mid-height point within hitRadius + 0.5. The first that actually takes
     * damage gets 100 ticks of Wither at witherAmplifier and a push of 0.65 along the flight line
     * plus 0.12 up, then the sword bursts and is discarded. A false hurt result moves on to the
     * next candidate.
     */
    private boolean tryHit(ServerLevel level, WitherBoss owner) {
        AABB area = new AABB(
            position.x - hitRadius,
            position.y - hitRadius,
            position.z - hitRadius,
            position.x + hitRadius,
            position.y + hitRadius,
            position.z + hitRadius
        );
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> living != owner && living.isAlive() && !living.isAlliedTo(owner))) {
            Vec3 center = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
            if (center.distanceTo(position) > hitRadius + 0.5) {
                continue;
            }

            if (entity.hurt(owner.damageSources().mobAttack(owner), damage)) {
                entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, witherAmplifier));
                entity.setDeltaMovement(entity.getDeltaMovement().add(safeNormalize(velocity).scale(0.65).add(0.0, 0.12, 0.0)));
                explode(level);
                discard(level);
                return true;
            }
        }
        return false;
    }

    private void explode(ServerLevel level) {
        level.sendParticles(TELEGRAPH_RED, position.x, position.y, position.z, 18, 0.25, 0.25, 0.25, 0.02);
        level.sendParticles(ParticleTypes.CRIT, position.x, position.y, position.z, 12, 0.20, 0.20, 0.20, 0.04);
        level.sendParticles(ParticleTypes.SMOKE, position.x, position.y, position.z, 10, 0.16, 0.16, 0.16, 0.03);
    }

    private void updateDisplay(ServerLevel level) {
        Entity entity = level.getEntity(displayId);
        if (entity instanceof Display.ItemDisplay display) {
            display.setPos(position.x, position.y, position.z);
            applyDisplayState(display, velocity, visualScale, roll);
        }
    }

    private static void configureDisplay(Display.ItemDisplay display, Vec3 origin, Vec3 direction, float scale, float roll) {
        display.setNoGravity(true);
        display.setInvulnerable(true);
        display.setSilent(true);
        display.setPos(origin.x, origin.y, origin.z);
        display.getSlot(0).set(new ItemStack(Items.NETHERITE_SWORD));
        display.setGlowingTag(true);

        applyDisplayState(display, direction, scale, roll);
    }

    /**
     * Saves the entity's own NBT, overwrites the display keys and loads it back, so every property
     * goes through the entity's load path. One-tick interpolation and teleport durations let
     * clients blend per-tick moves. A codec that fails to encode leaves that key at its saved
     * value.
     */
    private static void applyDisplayState(Display.ItemDisplay display, Vec3 direction, float scale, float roll) {
        CompoundTag tag = display.saveWithoutId(new CompoundTag());
        tag.putFloat("view_range", 1.8f);
        tag.putFloat("width", 0.8f);
        tag.putFloat("height", 0.8f);
        tag.putInt("glow_color_override", 0x9A1111);
        tag.putInt("interpolation_duration", 1);
        tag.putInt("teleport_duration", 1);
        ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED)
            .result()
            .ifPresent(encoded -> tag.put("item_display", encoded));

        // Applied right to left, so the roll spins the sword about its own X axis before the
        // facing rotation aims it.
        Transformation transformation = new Transformation(
            new Vector3f(0.0f, 0.0f, 0.0f),
            facingRotation(direction),
            new Vector3f(scale, scale, scale),
            new Quaternionf().rotateX(roll)
        );
        Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transformation)
            .result()
            .ifPresent(encoded -> tag.put("transformation", encoded));

        display.load(tag);
    }

    /**
     * Orients toward the flight direction with world up (0, 1, 0), then multiplies on the right a
     * quarter turn about Y and a negative quarter turn about Z, which act on the model first.
     */
    private static Quaternionf facingRotation(Vec3 direction) {
        Vec3 forward = safeNormalize(direction);
        return new Quaternionf()
            .lookAlong((float) forward.x, (float) forward.y, (float) forward.z, 0.0f, 1.0f, 0.0f)
            .mul(new Quaternionf().rotateY((float) Math.PI * 0.5f).rotateZ(-(float) Math.PI * 0.5f));
    }

    /**
     * Inputs with squared length under 0.0001 become +Z, so a zero launch direction flies along
     * +Z.
     */
    private static Vec3 safeNormalize(Vec3 vector) {
        return vector.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : vector.normalize();
    }
}
