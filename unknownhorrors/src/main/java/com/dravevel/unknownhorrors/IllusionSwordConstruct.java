/*
 * Drives a short-lived trio of glowing diamond-sword item displays that an Illusioner sends at its
 * target. summon spawns three displays at the owner's chest height and returns one construct per
 * display. The caller then calls tick repeatedly on each construct. Each tick steers the sword
 * along its pattern's choreography, pushes position, velocity and roll into the display entity,
 * and damages nearby encounter targets. Each construct owns its display by entity id and keeps its
 * own per-target hit cooldowns. tick returns false once the display has been discarded.
 */
package com.dravevel.unknownhorrors;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class IllusionSwordConstruct {
    /**
     * Dust particle with a fixed RGB color and scale 1.05, used for the summon burst, the orbit
     * trail and hit flashes.
     */
    private static final DustParticleOptions SWORD_DUST = new DustParticleOptions(new Vector3f(0.72F, 0.90F, 1.0F), 1.05F);

    /**
     * Entity id of the display this construct moves; it is looked up again every tick, so if the
     * display is removed elsewhere it simply stops updating while the construct keeps hitting.
     */
    private final int displayId;
    /**
     * Index 0..2 within the trio; it spreads the swords 120 degrees apart in every choreography
     * and picks the glow color.
     */
    private final int swordIndex;
    private final IllusionerAttackPattern pattern;
    /**
     * Ticks left before each entity, keyed by UUID, may be hit again by this sword; an entry is
     * dropped once it would reach zero.
     */
    private final Map<UUID, Integer> hitCooldowns = new HashMap<>();

    private Vec3 position;
    private Vec3 velocity;
    private int age;
    /**
     * Counts down in tick; with the 60 set by summon, tick returns true 60 times (age 1..60) and
     * discards on the 61st call.
     */
    private int remainingLife;
    /**
     * Accumulated spin in radians, fed to the display's right rotation.
     */
    private float roll;

    private IllusionSwordConstruct(
        int displayId,
        int swordIndex,
        IllusionerAttackPattern pattern,
        Vec3 position,
        int remainingLife
    ) {
        this.displayId = displayId;
        this.swordIndex = swordIndex;
        this.pattern = pattern;
        this.position = position;
        this.velocity = Vec3.ZERO;
        this.remainingLife = remainingLife;
    }

    /**
     * Spawns up to three displays at 0.85 of the owner's height, all facing +Z, each with 60 ticks
     * of life. If the entity type fails to create a display, that slot is skipped, so the list may
     * be shorter while the remaining swords keep their own index and color.
     */
    static List<IllusionSwordConstruct> summon(
        ServerLevel level,
        Illusioner owner,
        LivingEntity target,
        IllusionerAttackPattern pattern
    ) {
        List<IllusionSwordConstruct> constructs = new ArrayList<>();
        Vec3 origin = owner.position().add(0.0D, owner.getBbHeight() * 0.85D, 0.0D);
        for (int i = 0; i < 3; i++) {
            Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
            if (display == null) {
                continue;
            }

            configureDisplay(display, origin, new Vec3(0.0D, 0.0D, 1.0D), 1.35F, colorFor(i));
            level.addFreshEntity(display);
            constructs.add(new IllusionSwordConstruct(display.getId(), i, pattern, origin, 60));
        }

        // Sent at the spawn point whether or not any display was created.
        level.sendParticles(SWORD_DUST, origin.x, origin.y, origin.z, 18, 0.45D, 0.35D, 0.45D, 0.02D);
        level.sendParticles(ParticleTypes.ENCHANT, origin.x, origin.y, origin.z, 14, 0.45D, 0.25D, 0.45D, 0.0D);
        return constructs;
    }

    /**
     * Order per call: expiry check, cooldown aging, anchor choice, pattern motion, display sync,
     * then the hit test. Returns false only after discarding the display, when life has run out or
     * the owner is null or dead.
     */
    boolean tick(ServerLevel level, Illusioner owner, LivingEntity target) {
        if (remainingLife-- <= 0 || owner == null || !owner.isAlive()) {
            discard(level);
            return false;
        }

        age++;
        // Removing values of 1 or less before decrementing keeps every stored cooldown at least 1;
        // a hit stored as 10 blocks that entity for the next 9 ticks and is cleared on the 10th.
        hitCooldowns.entrySet().removeIf(entry -> entry.getValue() <= 1);
        hitCooldowns.replaceAll((uuid, value) -> value - 1);

        Vec3 ownerAnchor = owner.position().add(0.0D, owner.getBbHeight() * 0.85D, 0.0D);
        // Aims at 0.60 of a living target's height; with no living target, the swords work around
        // a point 6 blocks along the owner's look direction.
        Vec3 targetAnchor = target != null && target.isAlive()
            ? target.position().add(0.0D, target.getBbHeight() * 0.60D, 0.0D)
            : ownerAnchor.add(owner.getLookAngle().scale(6.0D));

        // Patterns that have no sword choreography fall back to the orbit.
        switch (pattern) {
            case RELIQUARY_ORBIT -> tickReliquaryOrbit(level, ownerAnchor, targetAnchor);
            case GAVEL_RAIN -> tickGavelRain(level, ownerAnchor, targetAnchor);
            case THIEFS_MERIDIAN -> tickThiefsMeridian(level, ownerAnchor, targetAnchor);
            case VOWBREAKER_WALTZ -> tickVowbreakerWaltz(level, ownerAnchor, targetAnchor);
            default -> tickReliquaryOrbit(level, ownerAnchor, targetAnchor);
        }

        updateDisplay(level);
        // Damage and radius follow age/20, so they grow as the choreography reaches its strike
        // phases.
        tryHit(level, owner, damageForCurrentStage(), hitRadiusForCurrentStage());
        return true;
    }

    /**
     * Has no effect when the display is already gone from this level.
     */
    void discard(ServerLevel level) {
        Entity entity = level.getEntity(displayId);
        if (entity != null) {
            entity.discard();
        }
    }

    /**
     * Ages 1..20 circle the owner at radius 2.15 with a bobbing height; 21..40 lunge; 41 onward
     * hover over the target and sink.
     */
    private void tickReliquaryOrbit(ServerLevel level, Vec3 ownerAnchor, Vec3 targetAnchor) {
        if (age <= 20) {
            double angle = age * 0.22D + swordIndex * (Math.PI * 2.0D / 3.0D);
            moveToward(ownerAnchor.add(orbitVector(angle, 2.15D, 0.25D + Math.sin(age * 0.18D + swordIndex) * 0.18D)), 0.55D);
        } else if (age <= 40) {
            Vec3 offset = orbitVector(swordIndex * (Math.PI * 2.0D / 3.0D), 4.0D, 0.30D);
            // Aims for the far side of the target, 4 blocks past it on the sword's own bearing.
            moveToward(targetAnchor.add(offset.scale(-1.0D)), 0.78D);
            // A second, direct step of 1.18 toward the target on top of the smoothed move, so in
            // this phase a sword can travel about 2.36 blocks per tick.
            velocity = safeNormalize(targetAnchor.subtract(position)).scale(1.18D);
            position = position.add(velocity);
        } else {
            // Height drops 0.15 per tick from 3.20: at age 41 it is 3.05 above the target anchor,
            // at age 60 only 0.20.
            Vec3 overhead = targetAnchor.add(orbitVector(
                swordIndex * (Math.PI * 2.0D / 3.0D),
                1.25D,
                3.20D - (age - 40) * 0.15D
            ));
            moveToward(overhead, 0.72D);
        }

        roll += 0.35F;
        level.sendParticles(SWORD_DUST, position.x, position.y, position.z, 2, 0.04D, 0.04D, 0.04D, 0.0D);
    }

    /**
     * Ages 1..16 hold a slowly turning ring 4.6 above the target; 17..34 drive down to 0.30 below
     * the target anchor with smoothing above 1; later ticks return to circle the owner.
     */
    private void tickGavelRain(ServerLevel level, Vec3 ownerAnchor, Vec3 targetAnchor) {
        if (age <= 16) {
            double angle = swordIndex * (Math.PI * 2.0D / 3.0D) + age * 0.08D;
            moveToward(targetAnchor.add(orbitVector(angle, 1.70D, 4.60D)), 0.62D);
        } else if (age <= 34) {
            Vec3 strike = targetAnchor.add(orbitVector(swordIndex * (Math.PI * 2.0D / 3.0D), 1.25D, -0.30D));
            moveToward(strike, 1.08D);
        } else {
            double angle = age * 0.16D + swordIndex * (Math.PI * 2.0D / 3.0D);
            moveToward(ownerAnchor.add(orbitVector(angle, 2.5D, 0.75D)), 0.64D);
        }

        roll += 0.48F;
        level.sendParticles(ParticleTypes.CRIT, position.x, position.y, position.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
    }

    private void tickThiefsMeridian(ServerLevel level, Vec3 ownerAnchor, Vec3 targetAnchor) {
        // forward is never zero, because safeNormalize substitutes +Z for tiny vectors.
        Vec3 forward = safeNormalize(targetAnchor.subtract(ownerAnchor));
        // Horizontal perpendicular of forward; it vanishes only when forward points straight up or
        // down, hence the +X fallback.
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        if (side.lengthSqr() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.normalize();

        if (age <= 18) {
            // Indices 0, 1 and 2 give -1, 0 and +1, placing the swords 3.2 blocks to one side of
            // the target, on it, and 3.2 blocks to the other side.
            double sideDir = swordIndex - 1.0D;
            moveToward(targetAnchor.add(side.scale(sideDir * 3.2D)).add(0.0D, 0.50D, 0.0D), 0.68D);
        } else if (age <= 40) {
            // Each sword traces a circle of radius 1.6 in the side-forward plane around the
            // target, shifted 1.70 radians per index.
            double helix = (age - 18) * 0.48D + swordIndex * 1.70D;
            Vec3 corkscrew = targetAnchor
                .add(side.scale(Math.cos(helix) * 1.60D))
                .add(forward.scale(Math.sin(helix) * 1.60D))
                .add(0.0D, 0.40D, 0.0D);
            moveToward(corkscrew, 0.92D);
        } else {
            // Mirrors the opening spread at 2.8 blocks on the opposite side, 2.2 beyond the target
            // and 1 block up.
            Vec3 escape = targetAnchor.add(side.scale((swordIndex - 1.0D) * -2.8D)).add(forward.scale(2.20D)).add(0.0D, 1.0D, 0.0D);
            moveToward(escape, 0.86D);
        }

        roll += 0.58F;
        level.sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
    }

    /**
     * Weaves around the owner-target midpoint for ages 1..18, guards the owner at radius 1.65 for
     * 19..38, then flanks the target with an extra direct step of 1.10 each tick.
     */
    private void tickVowbreakerWaltz(ServerLevel level, Vec3 ownerAnchor, Vec3 targetAnchor) {
        Vec3 midpoint = ownerAnchor.lerp(targetAnchor, 0.50D);
        if (age <= 18) {
            double angle = age * 0.28D + swordIndex * (Math.PI * 2.0D / 3.0D);
            Vec3 braid = midpoint.add(orbitVector(angle, 2.4D, Math.sin(angle * 1.5D) * 0.8D));
            moveToward(braid, 0.70D);
        } else if (age <= 38) {
            double angle = age * 0.20D + swordIndex * (Math.PI * 2.0D / 3.0D);
            Vec3 shield = ownerAnchor.add(orbitVector(angle, 1.65D, 0.5D));
            moveToward(shield, 0.82D);
        } else {
            Vec3 flank = targetAnchor.add(orbitVector(swordIndex * (Math.PI * 2.0D / 3.0D), 2.3D, 0.25D));
            moveToward(flank, 0.90D);
            velocity = safeNormalize(targetAnchor.subtract(position)).scale(1.10D);
            position = position.add(velocity);
        }

        roll += 0.42F;
        level.sendParticles(ParticleTypes.ENCHANT, position.x, position.y, position.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
    }

    /**
     * Damped seeking: 22% of the gap, weighted by smoothing, is added to 58% of the previous
     * velocity, and the speed is clamped to 0.12..1.18. From rest with a 10-block gap and
     * smoothing 0.55: 2.2 * 0.55 = 1.21, clamped to 1.18. Within 0.1 blocks nothing moves and
     * velocity is kept.
     */
    private void moveToward(Vec3 desired, double smoothing) {
        Vec3 delta = desired.subtract(position);
        if (delta.lengthSqr() <= 0.0001D) {
            return;
        }

        Vec3 desiredVelocity = delta.scale(0.22D);
        velocity = velocity.scale(0.58D).add(desiredVelocity.scale(smoothing));
        double speed = Mth.clamp(velocity.length(), 0.12D, 1.18D);
        velocity = safeNormalize(velocity).scale(speed);
        position = position.add(velocity);
    }

    /**
     * Candidates are living entities touching a cube of half-width radius around the sword that
     * the raid handler lets the owner damage. Each candidate must also have its mid-height centre
     * within radius + 0.40 of the sword.
     */
    private void tryHit(ServerLevel level, Illusioner owner, float damage, double radius) {
        AABB box = new AABB(
            position.x - radius,
            position.y - radius,
            position.z - radius,
            position.x + radius,
            position.y + radius,
            position.z + radius
        );

        for (LivingEntity entity : level.getEntitiesOfClass(
            LivingEntity.class,
            box,
            living -> OblivionRaidBossHandler.canDamageEncounterTarget(owner, living)
        )) {
            Integer cooldown = hitCooldowns.get(entity.getUUID());
            if (cooldown != null && cooldown > 0) {
                continue;
            }

            Vec3 center = entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
            if (center.distanceTo(position) > radius + 0.40D) {
                continue;
            }

            // Knockback, cooldown and particles apply only when hurt reports damage, so a rejected
            // hit can be tried again next tick.
            if (entity.hurt(owner.damageSources().indirectMagic(owner, owner), damage)) {
                // Pushes along the line from the owner's feet through the sword at 0.55, plus a
                // 0.12 lift.
                Vec3 push = safeNormalize(position.subtract(owner.position())).scale(0.55D).add(0.0D, 0.12D, 0.0D);
                entity.setDeltaMovement(entity.getDeltaMovement().add(push));
                hitCooldowns.put(entity.getUUID(), 10);
                level.sendParticles(SWORD_DUST, position.x, position.y, position.z, 8, 0.12D, 0.12D, 0.12D, 0.01D);
                level.sendParticles(ParticleTypes.CRIT, position.x, position.y, position.z, 5, 0.10D, 0.10D, 0.10D, 0.0D);
            }
        }
    }

    /**
     * Ages 1..19 deal 5.0, ages 20..39 deal 7.0, and 40 onward deal 8.5.
     */
    private float damageForCurrentStage() {
        return switch (age / 20) {
            case 0 -> 5.0F;
            case 1 -> 7.0F;
            default -> 8.5F;
        };
    }

    /**
     * Uses the same age bands as damage; the middle band is the widest at 0.92.
     */
    private double hitRadiusForCurrentStage() {
        return switch (age / 20) {
            case 0 -> 0.65D;
            case 1 -> 0.92D;
            default -> 0.85D;
        };
    }

    private void updateDisplay(ServerLevel level) {
        Entity entity = level.getEntity(displayId);
        if (!(entity instanceof Display.ItemDisplay display)) {
            return;
        }

        display.setPos(position.x, position.y, position.z);
        // While velocity is near zero, the sword faces +Z.
        applyDisplayState(display,
            velocity.lengthSqr() > 0.0001D ? velocity : new Vec3(0.0D, 0.0D, 1.0D),
            1.35F,
            colorFor(swordIndex),
            roll
        );
    }

    private static void configureDisplay(Display.ItemDisplay display, Vec3 origin, Vec3 direction, float scale, int glowColor) {
        display.setNoGravity(true);
        display.setInvulnerable(true);
        display.setSilent(true);
        display.setPos(origin.x, origin.y, origin.z);
        display.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        display.setGlowingTag(true);
        applyDisplayState(display, direction, scale, glowColor, 0.0F);
    }

    /**
     * Sets the display's fields by round-tripping the entity through NBT: save, overwrite the
     * keys, load back. One-tick interpolation and teleport durations let clients smooth the
     * per-tick moves. The transformation is centred, faces direction, scales uniformly, and
     * applies roll as a spin about X plus 0.35 of it about Z.
     */
    private static void applyDisplayState(Display.ItemDisplay display, Vec3 direction, float scale, int glowColor, float roll) {
        CompoundTag tag = display.saveWithoutId(new CompoundTag());
        tag.putFloat("view_range", 2.4F);
        tag.putFloat("width", 0.9F);
        tag.putFloat("height", 0.9F);
        tag.putInt("glow_color_override", glowColor);
        tag.putInt("interpolation_duration", 1);
        tag.putInt("teleport_duration", 1);
        // If encoding yields no result, the key keeps its saved value.
        ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED)
            .result()
            .ifPresent(encoded -> tag.put("item_display", encoded));

        Transformation transform = new Transformation(
            new Vector3f(),
            facingRotation(direction),
            new Vector3f(scale, scale, scale),
            new Quaternionf().rotateX(roll).rotateZ(roll * 0.35F)
        );
        Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transform)
            .result()
            .ifPresent(encoded -> tag.put("transformation", encoded));

        display.load(tag);
    }

    /**
     * Point on a horizontal circle of the given radius at angle, with y as a fixed height offset.
     */
    private static Vec3 orbitVector(double angle, double radius, double y) {
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * Orients along direction with world up as reference, then adds a quarter turn about Y
     * followed by a negative quarter turn about Z.
     */
    private static Quaternionf facingRotation(Vec3 direction) {
        Vec3 forward = safeNormalize(direction);
        return new Quaternionf()
            .lookAlong(
                (float) forward.x,
                (float) forward.y,
                (float) forward.z,
                0.0F,
                1.0F,
                0.0F
            )
            .mul(new Quaternionf()
                .rotateY((float) Math.PI / 2.0F)
                .rotateZ(-(float) Math.PI / 2.0F));
    }

    private static Vec3 safeNormalize(Vec3 vector) {
        // Vectors shorter than 0.01 become +Z instead of being normalized, which avoids dividing
        // by a near-zero length.
        return vector.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : vector.normalize();
    }

    /**
     * Any index above 1 shares the last color.
     */
    private static int colorFor(int swordIndex) {
        return switch (swordIndex) {
            case 0 -> 0x65D8FF;
            case 1 -> 0x9FFFD2;
            default -> 0xB9A6FF;
        };
    }
}
