package com.dravevel.unknownhorrors;

import com.mojang.math.Transformation;

import java.util.Arrays;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds the entity ids of the item displays that follow a boss; ids are looked up each tick, so a
 * display that is gone is skipped.
 */
final class BossAdornmentRig {
    private final ItemStack itemStack;
    private final int[] displayIds;
    private final int glowColor;
    private final float[] baseScales;

    private BossAdornmentRig(ItemStack itemStack, int[] displayIds, int glowColor, float[] baseScales) {
        this.itemStack = itemStack;
        this.displayIds = displayIds;
        this.glowColor = glowColor;
        this.baseScales = baseScales;
    }

    static BossAdornmentRig createWither(ServerLevel level, WitherBoss wither) {
        // Three displays: index 0 is the crown, 1 and 2 sit over the left and right heads.
        int[] ids = new int[] {
                spawnDisplay(level, new ItemStack(ModItems.WITHER_RELIC.get())),
                spawnDisplay(level, new ItemStack(ModItems.WITHER_RELIC.get())),
                spawnDisplay(level, new ItemStack(ModItems.WITHER_RELIC.get()))
        };
        // Base scales line up with the ids by index: crown 2.15, side heads 1.55.
        return new BossAdornmentRig(new ItemStack(ModItems.WITHER_RELIC.get()), ids, 0xA62D25, new float[] { 2.15F, 1.55F, 1.55F });
    }

    static BossAdornmentRig createDragon(ServerLevel level, EnderDragon dragon) {
        // Four displays: head, left wing, right wing, tail, in that index order.
        int[] ids = new int[] {
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_RELIC.get())),
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_RELIC.get())),
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_RELIC.get())),
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_RELIC.get()))
        };
        return new BossAdornmentRig(new ItemStack(ModItems.DRAGON_RELIC.get()), ids, 0x6FD4E8, new float[] { 3.0F, 2.0F, 2.0F, 1.7F });
    }

    void tick(ServerLevel level, LivingEntity entity) {
        if (entity instanceof WitherBoss wither) {
            tickWither(level, wither);
        } else if (entity instanceof EnderDragon dragon) {
            tickDragon(level, dragon);
        }
    }

    /**
     * After this the ids are -1, so any later lookups find no entity.
     */
    void discard(ServerLevel level) {
        for (int displayId : displayIds) {
            Entity entity = level.getEntity(displayId);
            if (entity != null) {
                entity.discard();
            }
        }
        Arrays.fill(displayIds, -1);
    }

    private void tickWither(ServerLevel level, WitherBoss wither) {
        float time = wither.tickCount;
        // A zero max health counts as full health rather than dividing by zero.
        float healthRatio = wither.getMaxHealth() > 0.0F ? wither.getHealth() / wither.getMaxHealth() : 1.0F;
        // Scales grow with lost health, up to 1.35x at zero health; at half health, 1 + 0.5 * 0.35
        // = 1.175.
        float rage = 1.0F + (1.0F - healthRatio) * 0.35F;
        Vec3 crownPos = EpicFightCompat.getHeadPosition(wither, 0).add(0.0D, 0.95D + Math.sin(time * 0.11F) * 0.12D, 0.0D);
        Vec3 leftHead = EpicFightCompat.getHeadPosition(wither, 1).add(0.0D, 0.38D, 0.0D);
        Vec3 rightHead = EpicFightCompat.getHeadPosition(wither, 2).add(0.0D, 0.38D, 0.0D);
        // A near-zero look vector falls back to +Z so normalizing never divides by zero.
        Vec3 forward = wither.getLookAngle().lengthSqr() < 0.01D ? new Vec3(0.0D, 0.0D, 1.0D) : wither.getLookAngle().normalize();

        updateDisplay(level, displayIds[0], crownPos, forward, baseScales[0] * rage, time * 0.05F, 0.0F);
        updateDisplay(level, displayIds[1], leftHead.add(sideOffset(forward, true, 0.4D)), forward, baseScales[1] * rage, -time * 0.08F, time * 0.03F);
        updateDisplay(level, displayIds[2], rightHead.add(sideOffset(forward, false, 0.4D)), forward, baseScales[2] * rage, time * 0.08F, -time * 0.03F);

        // time is a whole tick count, so this fires every fourth tick.
        if (time % 4.0F == 0.0F) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, crownPos.x, crownPos.y, crownPos.z, 1, 0.04D, 0.04D, 0.04D, 0.0D);
            level.sendParticles(ParticleTypes.ASH, wither.getX(), wither.getY(1.4D), wither.getZ(), 2, 0.25D, 0.3D, 0.25D, 0.0D);
        }
    }

    private void tickDragon(ServerLevel level, EnderDragon dragon) {
        float time = dragon.tickCount;
        float healthRatio = dragon.getMaxHealth() > 0.0F ? dragon.getHealth() / dragon.getMaxHealth() : 1.0F;
        // Grows to 1.5x at zero health; at a quarter health, 1 + 0.75 * 0.5 = 1.375.
        float fury = 1.0F + (1.0F - healthRatio) * 0.5F;
        // Falls back to the body yaw with zero pitch when the look vector is near zero.
        Vec3 forward = dragon.getLookAngle().lengthSqr() < 0.01D ? Vec3.directionFromRotation(0.0F, dragon.getYRot()) : dragon.getLookAngle().normalize();
        // Horizontal perpendicular to forward; it degenerates if forward is straight up or down.
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x).normalize();
        Vec3 head = dragon.position().add(forward.scale(2.8D)).add(0.0D, 3.2D + Math.sin(time * 0.10F) * 0.2D, 0.0D);
        Vec3 leftWing = dragon.position().add(side.scale(3.2D)).add(0.0D, 2.2D + Math.sin(time * 0.14F) * 0.15D, 0.0D);
        // The added PI puts the right wing's bob half a cycle behind the left, so the wings
        // alternate.
        Vec3 rightWing = dragon.position().add(side.scale(-3.2D)).add(0.0D, 2.2D + Math.sin(time * 0.14F + Mth.PI) * 0.15D, 0.0D);
        Vec3 tail = dragon.position().subtract(forward.scale(3.6D)).add(0.0D, 1.4D, 0.0D);

        updateDisplay(level, displayIds[0], head, forward, baseScales[0] * fury, time * 0.03F, time * 0.02F);
        updateDisplay(level, displayIds[1], leftWing, side, baseScales[1] * fury, -time * 0.06F, time * 0.04F);
        updateDisplay(level, displayIds[2], rightWing, side.scale(-1.0D), baseScales[2] * fury, time * 0.06F, -time * 0.04F);
        updateDisplay(level, displayIds[3], tail, forward.scale(-1.0D), baseScales[3] * fury, time * 0.04F, 0.0F);

        if (time % 3.0F == 0.0F) {
            level.sendParticles(ParticleTypes.END_ROD, head.x, head.y, head.z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
            level.sendParticles(ParticleTypes.DRAGON_BREATH, dragon.getX(), dragon.getY(2.0D), dragon.getZ(), 2, 0.3D, 0.25D, 0.3D, 0.01D);
        }
    }

    /**
     * Does nothing if the id no longer resolves to an item display, e.g. after discard or a failed
     * spawn.
     */
    private void updateDisplay(ServerLevel level, int displayId, Vec3 position, Vec3 direction, float scale, float spin, float lean) {
        Entity entity = level.getEntity(displayId);
        if (!(entity instanceof Display.ItemDisplay display)) {
            return;
        }

        display.setPos(position.x, position.y, position.z);
        // Each display gets its own copy so the shared stack is never placed into an entity.
        display.getSlot(0).set(itemStack.copy());

        // Display properties are applied by round-tripping the entity's saved data
        CompoundTag tag = display.saveWithoutId(new CompoundTag());
        tag.putFloat("view_range", 3.6F);
        tag.putFloat("width", 1.4F);
        tag.putFloat("height", 1.4F);
        tag.putInt("glow_color_override", glowColor);
        // One-tick interpolation and teleport smooth the per-tick moves on the client.
        tag.putInt("interpolation_duration", 1);
        tag.putInt("teleport_duration", 1);
        // The encode result is dropped on failure, leaving the saved value as it was.
        ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED).result().ifPresent(encoded -> tag.put("item_display", encoded));

        Transformation transform = new Transformation(
                new Vector3f(),
                facingRotation(direction),
                new Vector3f(scale, scale, scale),
                new Quaternionf().rotateY(spin).rotateZ(lean)
        );
        Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transform).result().ifPresent(encoded -> tag.put("transformation", encoded));

        // Loading the tag back also reloads the position and slot set above from the saved data.
        display.load(tag);
    }

    private static int spawnDisplay(ServerLevel level, ItemStack stack) {
        // A null create yields -1, which later lookups treat as a missing display.
        var display = EntityType.ITEM_DISPLAY.create(level);
        if (display == null) {
            return -1;
        }
        display.setNoGravity(true);
        display.setInvulnerable(true);
        display.setSilent(true);
        display.getSlot(0).set(stack);
        level.addFreshEntity(display);
        return display.getId();
    }

    private static Vec3 sideOffset(Vec3 forward, boolean left, double distance) {
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        // A forward that is nearly vertical has no horizontal perpendicular, so a fixed X axis is
        // used.
        if (side.lengthSqr() < 1.0E-4D) {
            side = new Vec3(left ? -1.0D : 1.0D, 0.0D, 0.0D);
        }
        // Left goes along +perpendicular and right along the negative, each the given distance
        // away.
        return side.normalize().scale(left ? distance : -distance);
    }

    private static Quaternionf facingRotation(Vec3 direction) {
        // Short directions face +Z so lookAlong never gets a zero vector.
        Vec3 forward = direction.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
        return new Quaternionf()
                .lookAlong((float) forward.x, (float) forward.y, (float) forward.z, 0.0F, 1.0F, 0.0F)
                .mul(new Quaternionf().rotateY(Mth.HALF_PI));
    }
}
