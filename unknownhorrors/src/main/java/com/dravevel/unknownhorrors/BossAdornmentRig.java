/*
 * Attaches floating item-display ornaments to a wither or ender dragon boss and moves them every
 * tick. A factory spawns one item display per ornament and keeps only their entity ids, along with
 * the item, glow colour and one base scale per id. Each tick, the boss type picks a layout that
 * computes world positions, facing and spin. Each ornament's scale grows as the boss loses health,
 * and particles are emitted on a fixed tick cadence. The ids stay valid until discard is called;
 * after that every update finds no entity and does nothing.
 */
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
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

final class BossAdornmentRig {
    private final ItemStack itemStack;
    /**
     * Entity ids of the spawned displays, indexed in step with baseScales; an entry is -1 when a
     * spawn failed or after discard.
     */
    private final int[] displayIds;
    private final int glowColor;
    /**
     * Per-ornament scale at full health; the tick methods multiply it by a health-based pulse.
     */
    private final float[] baseScales;

    private BossAdornmentRig(ItemStack itemStack, int[] displayIds, int glowColor, float[] baseScales) {
        this.itemStack = itemStack;
        this.displayIds = displayIds;
        this.glowColor = glowColor;
        this.baseScales = baseScales;
    }

    /**
     * Slot 0 is the crown above the centre head, and slots 1 and 2 sit over the side heads, so the
     * crown gets the larger scale.
     */
    static BossAdornmentRig createWither(ServerLevel level, WitherBoss boss) {
        int[] ids = new int[] {
                spawnDisplay(level, new ItemStack(Items.NETHER_STAR)),
                spawnDisplay(level, new ItemStack(Items.NETHER_STAR)),
                spawnDisplay(level, new ItemStack(Items.NETHER_STAR))
        };
        return new BossAdornmentRig(new ItemStack(Items.NETHER_STAR), ids, 0xA62D25, new float[] {2.15F, 1.55F, 1.55F});
    }

    /**
     * Slots are head, left wing, right wing and tail, in the order tickDragon indexes them.
     */
    static BossAdornmentRig createDragon(ServerLevel level, EnderDragon boss) {
        int[] ids = new int[] {
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_SCALE.get())),
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_SCALE.get())),
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_SCALE.get())),
                spawnDisplay(level, new ItemStack(ModItems.DRAGON_SCALE.get()))
        };
        return new BossAdornmentRig(new ItemStack(ModItems.DRAGON_SCALE.get()), ids, 0x6FD4E8, new float[] {3.0F, 2.0F, 2.0F, 1.7F});
    }

    /**
     * Bosses of any other type leave the displays untouched.
     */
    void tick(ServerLevel level, LivingEntity boss) {
        if (boss instanceof WitherBoss wither) {
            tickWither(level, wither);
        } else if (boss instanceof EnderDragon dragon) {
            tickDragon(level, dragon);
        }
    }

    void discard(ServerLevel level) {
        for (int id : this.displayIds) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                entity.discard();
            }
        }
        // Clearing the ids makes any later tick or discard on this rig a no-op rather than
        // touching reused ids.
        Arrays.fill(this.displayIds, -1);
    }

    private void tickWither(ServerLevel level, WitherBoss boss) {
        float time = boss.tickCount;
        // A max health of zero would divide by zero, so it counts as full health.
        float healthRatio = boss.getMaxHealth() > 0.0F ? boss.getHealth() / boss.getMaxHealth() : 1.0F;
        // The pulse rises linearly from 1.0 at full health to 1.35 at zero; at half health it is
        // 1.0 + 0.5 * 0.35 = 1.175.
        float pulse = 1.0F + (1.0F - healthRatio) * 0.35F;
        // The crown bobs between 0.83 and 1.07 blocks above head 0 on a sine of the tick count.
        Vec3 crownPos = EpicFightCompat.getHeadPosition(boss, 0).add(0.0D, 0.95D + Math.sin(time * 0.11F) * 0.12D, 0.0D);
        Vec3 leftPos = EpicFightCompat.getHeadPosition(boss, 1).add(0.0D, 0.38D, 0.0D);
        Vec3 rightPos = EpicFightCompat.getHeadPosition(boss, 2).add(0.0D, 0.38D, 0.0D);
        // A near-zero look vector would give no usable side or facing, so it falls back to +Z.
        Vec3 look = boss.getLookAngle().lengthSqr() < 0.01D ? new Vec3(0.0D, 0.0D, 1.0D) : boss.getLookAngle().normalize();

        updateDisplay(level, this.displayIds[0], crownPos, look, this.baseScales[0] * pulse, time * 0.05F, 0.0F);
        updateDisplay(level, this.displayIds[1], leftPos.add(sideOffset(look, true, 0.4D)), look, this.baseScales[1] * pulse, -time * 0.08F, time * 0.03F);
        updateDisplay(level, this.displayIds[2], rightPos.add(sideOffset(look, false, 0.4D)), look, this.baseScales[2] * pulse, time * 0.08F, -time * 0.03F);

        // Particles spawn only on ticks divisible by 4, i.e. once every four ticks.
        if (time % 4.0F == 0.0F) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, crownPos.x, crownPos.y, crownPos.z, 1, 0.04D, 0.04D, 0.04D, 0.0D);
            level.sendParticles(ParticleTypes.ASH, boss.getX(), boss.getY(1.4D), boss.getZ(), 2, 0.25D, 0.3D, 0.25D, 0.0D);
        }
    }

    private void tickDragon(ServerLevel level, EnderDragon boss) {
        float time = boss.tickCount;
        float healthRatio = boss.getMaxHealth() > 0.0F ? boss.getHealth() / boss.getMaxHealth() : 1.0F;
        // The dragon pulse is stronger than the wither's, reaching 1.5 at zero health.
        float pulse = 1.0F + (1.0F - healthRatio) * 0.5F;
        // When the look vector is degenerate, a horizontal direction is rebuilt from the body yaw
        // instead.
        Vec3 look = boss.getLookAngle().lengthSqr() < 0.01D ? Vec3.directionFromRotation(0.0F, boss.getYRot()) : boss.getLookAngle().normalize();
        // Rotating the look vector a quarter turn in the horizontal plane gives the wing axis; for
        // look (0,0,1) it is (-1,0,0).
        Vec3 side = new Vec3(-look.z, 0.0D, look.x).normalize();
        Vec3 headPos = boss.position().add(look.scale(2.8D)).add(0.0D, 3.2D + Math.sin(time * 0.10F) * 0.20D, 0.0D);
        Vec3 leftWingPos = boss.position().add(side.scale(3.2D)).add(0.0D, 2.2D + Math.sin(time * 0.14F) * 0.15D, 0.0D);
        // Adding PI to the phase makes the right wing bob opposite to the left.
        Vec3 rightWingPos = boss.position().add(side.scale(-3.2D)).add(0.0D, 2.2D + Math.sin(time * 0.14F + Mth.PI) * 0.15D, 0.0D);
        Vec3 tailPos = boss.position().subtract(look.scale(3.6D)).add(0.0D, 1.4D, 0.0D);

        updateDisplay(level, this.displayIds[0], headPos, look, this.baseScales[0] * pulse, time * 0.03F, time * 0.02F);
        updateDisplay(level, this.displayIds[1], leftWingPos, side, this.baseScales[1] * pulse, -time * 0.06F, time * 0.04F);
        updateDisplay(level, this.displayIds[2], rightWingPos, side.scale(-1.0D), this.baseScales[2] * pulse, time * 0.06F, -time * 0.04F);
        updateDisplay(level, this.displayIds[3], tailPos, look.scale(-1.0D), this.baseScales[3] * pulse, time * 0.04F, 0.0F);

        // Particles spawn every third tick.
        if (time % 3.0F == 0.0F) {
            level.sendParticles(ParticleTypes.END_ROD, headPos.x, headPos.y, headPos.z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
            level.sendParticles(ParticleTypes.DRAGON_BREATH, boss.getX(), boss.getY(2.0D), boss.getZ(), 2, 0.3D, 0.25D, 0.3D, 0.01D);
        }
    }

    /**
     * Applies one tick's pose to a display; ids that no longer resolve to an item display, such as
     * -1, are skipped.
     */
    private void updateDisplay(ServerLevel level, int displayId, Vec3 position, Vec3 forward, float scale, float yaw, float pitch) {
        Entity entity = level.getEntity(displayId);
        if (!(entity instanceof Display.ItemDisplay display)) {
            return;
        }
        // Position and item are set before saving, so the saved tag already holds them and the
        // load below does not restore stale values.
        display.setPos(position.x, position.y, position.z);
        display.getSlot(0).set(this.itemStack.copy());

        // Display properties are written by saving the entity to a tag, overwriting keys and
        // loading it back, so every key set here takes effect in one load.
        CompoundTag tag = display.saveWithoutId(new CompoundTag());
        tag.putFloat("view_range", 3.6F);
        tag.putFloat("width", 1.4F);
        tag.putFloat("height", 1.4F);
        tag.putInt("glow_color_override", this.glowColor);
        // One-tick interpolation and teleport durations let clients smooth the per-tick moves
        // instead of snapping.
        tag.putInt("interpolation_duration", 1);
        tag.putInt("teleport_duration", 1);
        ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED).result().ifPresent(value -> tag.put("item_display", value));

        Quaternionf facing = facingRotation(forward);
        // No translation; the facing is applied as the left rotation, then uniform scale, then a
        // spin of yaw about Y followed by pitch about Z as the right rotation.
        Transformation transformation = new Transformation(
                new org.joml.Vector3f(),
                facing,
                new org.joml.Vector3f(scale, scale, scale),
                new Quaternionf().rotateY(yaw).rotateZ(pitch)
        );
        Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transformation).result().ifPresent(value -> tag.put("transformation", value));
        display.load(tag);
    }

    /**
     * Returns -1 when the entity type cannot be created; updateDisplay and discard tolerate that
     * id.
     */
    private static int spawnDisplay(ServerLevel level, ItemStack stack) {
        Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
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

    /**
     * Returns a horizontal offset perpendicular to forward, positive for left; for forward
     * (0,0,1), left at 0.4 gives (-0.4,0,0).
     */
    private static Vec3 sideOffset(Vec3 forward, boolean left, double distance) {
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        // A straight-up or straight-down forward has no horizontal part, so a fixed -X side is
        // used.
        if (side.lengthSqr() < 0.0001D) {
            side = new Vec3(-1.0D, 0.0D, 0.0D);
        }
        return side.normalize().scale(left ? distance : -distance);
    }

    /**
     * The rotation looks along forward with world Y as up, then adds a quarter turn about Y;
     * near-zero input falls back to +Z.
     */
    private static Quaternionf facingRotation(Vec3 forward) {
        Vec3 dir = forward.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.normalize();
        return new Quaternionf()
                .lookAlong((float) dir.x, (float) dir.y, (float) dir.z, 0.0F, 1.0F, 0.0F)
                .mul(new Quaternionf().rotateY(Mth.HALF_PI));
    }
}
