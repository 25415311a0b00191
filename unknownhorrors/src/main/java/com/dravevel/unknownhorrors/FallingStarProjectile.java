/*
 * Simulates a falling star as an item display entity that the server moves by hand each tick.
 * spawn places the display 12 to 15 blocks above a point near the target and aims it down at that
 * point. Each tick adds velocity to position, then gravity to velocity, spins the model, rewrites
 * the display state and emits trail particles. The star explodes when its life runs out, when it
 * comes close enough to a living entity or when it enters a non-air block; if its owner is gone,
 * it is discarded instead. tick returns false once the star is finished, and an explosion hurts
 * the entity it hit and queues a ring of star fragments.
 */
package com.dravevel.unknownhorrors;

import java.util.List;

import com.mojang.math.Transformation;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class FallingStarProjectile implements DisplayProjectile {
  private static final DustParticleOptions STARLIGHT_DUST =
      new DustParticleOptions(new Vector3f(0.95F, 0.91F, 0.62F), 1.25F);

  /**
   * Entity ids rather than references; both ids are looked up in the level on each use, so a
   * removed display or owner shows up as null.
   */
  private final int displayId;
  private final int ownerId;
  private Vec3 position;
  private Vec3 velocity;
  private final float damage;
  private final int fragmentCount;
  /**
   * Remaining ticks of flight, 38 when created by spawn.
   */
  private int lifeTicks;
  /**
   * Spin angle in radians, growing by 0.36 each tick and fed into the model's right rotation.
   */
  private float roll;

  private FallingStarProjectile(
      int displayId,
      int ownerId,
      Vec3 position,
      Vec3 velocity,
      float damage,
      int fragmentCount,
      int lifeTicks) {
    this.displayId = displayId;
    this.ownerId = ownerId;
    this.position = position;
    this.velocity = velocity;
    this.damage = damage;
    this.fragmentCount = fragmentCount;
    this.lifeTicks = lifeTicks;
    this.roll = 0.0F;
  }

  static FallingStarProjectile spawn(ServerLevel level, LivingEntity owner, LivingEntity target, double lateralOffset) {
    Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
    if (display == null) {
      // Callers must handle null when the display entity cannot be created.
      return null;
    }

    // The aim point is the target's feet shifted by lateralOffset on x and by -0.35 times that on
    // z, raised to 45% of the target's height; an offset of 2 gives target + (2, 0.45h, -0.7).
    Vec3 aim = target.position().add(lateralOffset, target.getBbHeight() * 0.45D, -lateralOffset * 0.35D);
    // The origin shifts by the offset again and rises 12 to 15 blocks, so the star comes in at a
    // slant; an offset of 2 gives aim + (2, 12..15, -0.5).
    Vec3 origin = aim.add(lateralOffset, 12.0D + level.random.nextDouble() * 3.0D, -lateralOffset * 0.25D);
    // Starting speed is 1.05 blocks per tick straight at the aim point, and gravity bends the path
    // from there.
    Vec3 direction = safeNormalize(aim.subtract(origin)).scale(1.05D);
    configureDisplay(display, origin, direction, 1.55F, 0.0F);
    level.addFreshEntity(display);

    level.sendParticles(STARLIGHT_DUST, origin.x, origin.y, origin.z, 24, 0.18D, 0.18D, 0.18D, 0.02D);
    level.sendParticles(ParticleTypes.END_ROD, origin.x, origin.y, origin.z, 12, 0.14D, 0.14D, 0.14D, 0.03D);
    // 3.25 damage, three fragments and 38 ticks of life.
    return new FallingStarProjectile(display.getId(), owner.getId(), origin, direction, 3.25F, 3, 38);
  }

  @Override
  public boolean tick(ServerLevel level) {
    // The counter is tested before it is decremented, so starting from 38 the star moves on 38
    // calls and explodes on the 39th.
    if (lifeTicks-- <= 0) {
      explode(level, null);
      return false;
    }

    position = position.add(velocity);
    // Gravity is added after the move, so it first affects the next step; it adds 0.06 downward
    // per tick.
    velocity = velocity.add(0.0D, -0.06D, 0.0D);
    roll += 0.36F;
    updateDisplay(level);

    level.sendParticles(STARLIGHT_DUST, position.x, position.y, position.z, 3, 0.04D, 0.04D, 0.04D, 0.01D);
    level.sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z, 2, 0.03D, 0.03D, 0.03D, 0.02D);
    level.sendParticles(ParticleTypes.CRIT, position.x, position.y, position.z, 1, 0.02D, 0.02D, 0.02D, 0.01D);

    LivingEntity owner = resolveOwner(level);
    // A missing owner ends the star without an explosion, damage or fragments.
    if (owner == null) {
      discard(level);
      return false;
    }

    // Candidates are entities whose boxes overlap this cube of half-width 1.25, but only one whose
    // mid-height point lies within 1.55 of the star is hit, and the first such entity in list
    // order wins.
    AABB area = new AABB(
        position.x - 1.25D, position.y - 1.25D, position.z - 1.25D,
        position.x + 1.25D, position.y + 1.25D, position.z + 1.25D);
    List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, area,
        living -> living != owner && living.isAlive() && !living.isAlliedTo(owner));
    for (LivingEntity living : nearby) {
      Vec3 hitbox = living.position().add(0.0D, living.getBbHeight() * 0.5D, 0.0D);
      if (hitbox.distanceTo(position) <= 1.55D) {
        explode(level, living);
        return false;
      }
    }

    // Blocks are tested after entities, so if both are touched in the same tick the entity hit
    // wins.
    if (!level.getBlockState(BlockPos.containing(position)).isAir()) {
      explode(level, null);
      return false;
    }
    return true;
  }

  @Override
  public void discard(ServerLevel level) {
    Entity display = level.getEntity(displayId);
    // Does nothing when the display is already gone, so explode can call this after the display
    // was removed elsewhere.
    if (display != null) {
      display.discard();
    }
  }

  private LivingEntity resolveOwner(ServerLevel level) {
    Entity entity = level.getEntity(ownerId);
    return entity instanceof LivingEntity living ? living : null;
  }

  private void explode(ServerLevel level, LivingEntity primaryTarget) {
    // The display is removed and the burst is shown even without an owner; damage and fragments
    // need the owner.
    discard(level);
    level.sendParticles(STARLIGHT_DUST, position.x, position.y, position.z, 36, 0.30D, 0.30D, 0.30D, 0.03D);
    level.sendParticles(ParticleTypes.FIREWORK, position.x, position.y, position.z, 12, 0.15D, 0.15D, 0.15D, 0.02D);
    level.sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z, 20, 0.22D, 0.22D, 0.22D, 0.04D);

    LivingEntity owner = resolveOwner(level);
    if (owner == null) {
      return;
    }
    if (primaryTarget != null) {
      // Magic damage goes only to the directly hit entity, which is also passed to each fragment.
      primaryTarget.hurt(level.damageSources().magic(), damage);
    }

    for (int index = 0; index < fragmentCount; index++) {
      // Fragments are spread evenly around the circle; with 3 the angles are 0, 120 and 240
      // degrees. Horizontal speed is 0.35 and the upward speed is 0.063 to 0.091.
      double angle = Math.PI * 2.0D * index / fragmentCount;
      Vec3 fragmentVelocity = new Vec3(
          Math.cos(angle),
          0.18D + level.random.nextDouble() * 0.08D,
          Math.sin(angle)).scale(0.35D);
      // Fragments are handed to StarlightCombatHandler's queue rather than ticked by this star.
      StarlightCombatHandler.queueProjectile(level,
          StarFragmentProjectile.spawn(level, owner, position, fragmentVelocity, primaryTarget));
    }
  }

  private void updateDisplay(ServerLevel level) {
    Entity entity = level.getEntity(displayId);
    // If the display is gone or is not an item display, only the visuals are skipped and the
    // simulation goes on.
    if (!(entity instanceof Display.ItemDisplay display)) {
      return;
    }
    display.setPos(position.x, position.y, position.z);
    applyDisplayState(display, velocity, 1.55F, roll);
  }

  private static void configureDisplay(
      Display.ItemDisplay display,
      Vec3 origin,
      Vec3 velocity,
      float scale,
      float roll) {
    // Gravity is off so the display moves only when this class calls setPos.
    display.setNoGravity(true);
    display.setInvulnerable(true);
    display.setSilent(true);
    display.setPos(origin.x, origin.y, origin.z);
    display.getSlot(0).set(new ItemStack(ModItems.FALLEN_STAR.get()));
    display.setGlowingTag(true);
    applyDisplayState(display, velocity, scale, roll);
  }

  private static void applyDisplayState(Display.ItemDisplay display, Vec3 velocity, float scale, float roll) {
    // Saves the display's state, overrides keys and loads it back, so these properties are set by
    // NBT key rather than through setters.
    CompoundTag nbt = display.saveWithoutId(new CompoundTag());
    nbt.putFloat("view_range", 2.4F);
    nbt.putFloat("width", 0.95F);
    nbt.putFloat("height", 0.95F);
    nbt.putInt("glow_color_override", 0xF1E9A2);
    // One-tick interpolation and teleport durations let clients smooth each server-side move.
    nbt.putInt("interpolation_duration", 1);
    nbt.putInt("teleport_duration", 1);
    // The FIXED item context is written only when the codec encodes it; a failed encode leaves the
    // key as it was.
    ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED)
        .result()
        .ifPresent(tag -> nbt.put("item_display", tag));
    // The left rotation faces along the velocity; the right rotation spins by roll about Z and by
    // half of roll about Y.
    Transformation transformation = new Transformation(
        new Vector3f(),
        facingRotation(velocity),
        new Vector3f(scale, scale, scale),
        new Quaternionf().rotateZ(roll).rotateY(roll * 0.5F));
    Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transformation)
        .result()
        .ifPresent(tag -> nbt.put("transformation", tag));
    display.load(nbt);
  }

  private static Quaternionf facingRotation(Vec3 velocity) {
    Vec3 direction = safeNormalize(velocity);
    Quaternionf rotation = new Quaternionf().lookAlong(
        (float) direction.x,
        (float) direction.y,
        (float) direction.z,
        0.0F,
        1.0F,
        0.0F);
    // A quarter turn about Y is multiplied in after the look-along rotation.
    return rotation.mul(new Quaternionf().rotateY(Mth.HALF_PI));
  }

  private static Vec3 safeNormalize(Vec3 vector) {
    // Vectors with squared length under 1e-4, or length under 0.01, become straight down, so a
    // zero vector is never normalized.
    return vector.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, -1.0D, 0.0D) : vector.normalize();
  }
}
