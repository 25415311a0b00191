/*
 * Runs a short-lived homing shard as a server-side controller that moves an item display entity
 * showing a star fragment item. On each tick it locks onto the preferred target, or else the
 * nearest non-allied living entity within 18 blocks of the owner. It deals 1.25 magic damage to
 * the first enemy it touches and then ends. tick returns false once the shard is gone, whether
 * from hitting, running out of its 28 ticks or losing its owner.
 */
package com.dravevel.unknownhorrors;

import com.mojang.math.Transformation;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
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

final class StarFragmentProjectile implements DisplayProjectile {
	/**
	 * A pale dust used for the shard's per-tick trail.
	 */
	private static final DustParticleOptions STARLIGHT_DUST =
		new DustParticleOptions(new Vector3f(0.75F, 0.93F, 0.98F), 0.95F);

	private final int displayId;
	private final int ownerId;
	/**
	 * -1 means no current target. resolveTarget rewrites this whenever it rescans.
	 */
	private int targetId;
	private Vec3 position;
	private Vec3 velocity;
	private int lifeTicks;
	private float roll;

	private StarFragmentProjectile(int displayId, int ownerId, int targetId, Vec3 position, Vec3 velocity, int lifeTicks) {
		this.displayId = displayId;
		this.ownerId = ownerId;
		this.targetId = targetId;
		this.position = position;
		this.velocity = velocity;
		this.lifeTicks = lifeTicks;
		this.roll = 0.0F;
	}

	/**
	 * preferredTarget may be null, in which case the first tick picks the nearest enemy.
	 */
	static StarFragmentProjectile spawn(ServerLevel level, LivingEntity owner, Vec3 origin, Vec3 launchVelocity, LivingEntity preferredTarget) {
		Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
		if (display == null) {
			return null;
		}
		configureDisplay(display, origin, launchVelocity, 1.05F, 0.0F);
		level.addFreshEntity(display);
		return new StarFragmentProjectile(
			display.getId(),
			owner.getId(),
			preferredTarget != null ? preferredTarget.getId() : -1,
			origin,
			launchVelocity,
			28
		);
	}

	@Override
	public boolean tick(ServerLevel level) {
		// Post-decrement: 28 at spawn gives 28 moving ticks.
		if (this.lifeTicks-- <= 0) {
			this.discard(level);
			return false;
		}
		LivingEntity owner = this.resolveOwner(level);
		// The shard ends when the owner id no longer resolves to a loaded living entity.
		if (owner == null) {
			this.discard(level);
			return false;
		}
		LivingEntity target = this.resolveTarget(level, owner);
		if (target != null) {
			// Aims at 45% of the target's height, a little below its middle.
			Vec3 desired = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0).subtract(this.position);
			// Keeping 70% of the old velocity and adding 0.28 toward the target settles the speed
			// near 0.28 / 0.30 ≈ 0.93 blocks per tick. The heavy damping lets it turn sharply.
			this.velocity = this.velocity.scale(0.70).add(safeNormalize(desired).scale(0.28));
		} else {
			// Without a target it coasts and loses 4% per tick, so a speed of 1.0 drops to about
			// 0.66 after 10 ticks.
			this.velocity = this.velocity.scale(0.96);
		}
		this.position = this.position.add(this.velocity);
		this.roll += 0.55F;
		this.updateDisplay(level);
		level.sendParticles(STARLIGHT_DUST, this.position.x, this.position.y, this.position.z, 2, 0.02, 0.02, 0.02, 0.01);
		level.sendParticles(ParticleTypes.END_ROD, this.position.x, this.position.y, this.position.z, 1, 0.01, 0.01, 0.01, 0.02);
		// A 0.75 half-width box gathers candidates; the hit needs the body center within 0.90 of
		// the shard.
		AABB area = new AABB(
			this.position.x - 0.75,
			this.position.y - 0.75,
			this.position.z - 0.75,
			this.position.x + 0.75,
			this.position.y + 0.75,
			this.position.z + 0.75
		);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> living != owner && living.isAlive() && !living.isAlliedTo(owner))) {
			if (entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0).distanceTo(this.position) <= 0.90) {
				// The damage source is not tied to the owner. The result of hurt is ignored, so
				// the shard ends on contact even if no damage lands.
				entity.hurt(level.damageSources().magic(), 1.25F);
				level.sendParticles(ParticleTypes.CRIT, this.position.x, this.position.y, this.position.z, 6, 0.06, 0.06, 0.06, 0.01);
				// Only the first qualifying entity in the returned list is struck.
				this.discard(level);
				return false;
			}
		}
		return true;
	}

	@Override
	public void discard(ServerLevel level) {
		Entity entity = level.getEntity(this.displayId);
		if (entity != null) {
			entity.discard();
		}
	}

	private LivingEntity resolveOwner(ServerLevel level) {
		Entity entity = level.getEntity(this.ownerId);
		return entity instanceof LivingEntity living ? living : null;
	}

	private LivingEntity resolveTarget(ServerLevel level, LivingEntity owner) {
		// The cached target is kept while it is alive and not allied; otherwise a full rescan
		// follows.
		Entity existing = this.targetId >= 0 ? level.getEntity(this.targetId) : null;
		if (existing instanceof LivingEntity living && living.isAlive() && !living.isAlliedTo(owner)) {
			return living;
		}
		LivingEntity closest = null;
		double bestDistance = Double.MAX_VALUE;
		// The search box is centered on the owner, grown 18 blocks each way, but candidates are
		// ranked by squared distance to the shard. On a tie the earlier one wins.
		for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(18.0), other -> other != owner && other.isAlive() && !other.isAlliedTo(owner))) {
			double distance = candidate.position().distanceToSqr(this.position);
			if (distance < bestDistance) {
				bestDistance = distance;
				closest = candidate;
			}
		}
		// Storing -1 when nothing was found makes the next tick rescan.
		this.targetId = closest != null ? closest.getId() : -1;
		return closest;
	}

	private void updateDisplay(ServerLevel level) {
		Entity entity = level.getEntity(this.displayId);
		if (!(entity instanceof Display.ItemDisplay display)) {
			return;
		}
		display.setPos(this.position.x, this.position.y, this.position.z);
		// The scale matches the 1.05 used at spawn. Unlike the item, the transform is rebuilt
		// every tick.
		applyDisplayState(display, this.velocity, 1.05F, this.roll);
	}

	private static void configureDisplay(Display.ItemDisplay display, Vec3 origin, Vec3 direction, float scale, float roll) {
		display.setNoGravity(true);
		display.setInvulnerable(true);
		display.setSilent(true);
		display.setPos(origin.x, origin.y, origin.z);
		// The shown item is set only here, once, at spawn.
		display.getSlot(0).set(new ItemStack(ModItems.STAR_FRAGMENT.get()));
		display.setGlowingTag(true);
		applyDisplayState(display, direction, scale, roll);
	}

	private static void applyDisplayState(Display.ItemDisplay display, Vec3 direction, float scale, float roll) {
		// The same NBT round-trip as the boomerang display: save, overwrite the fields and reload.
		// Here the glow colour is cyan and the spin on X is 0.35 × roll.
		CompoundTag tag = display.saveWithoutId(new CompoundTag());
		tag.putFloat("view_range", 2.1F);
		tag.putFloat("width", 0.8F);
		tag.putFloat("height", 0.8F);
		tag.putInt("glow_color_override", 0x98E6F6);
		tag.putInt("interpolation_duration", 1);
		tag.putInt("teleport_duration", 1);
		ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED).result().ifPresent(encoded -> tag.put("item_display", encoded));
		Transformation transform = new Transformation(
			new Vector3f(),
			facingRotation(direction),
			new Vector3f(scale, scale, scale),
			new Quaternionf().rotateZ(roll).rotateX(roll * 0.35F)
		);
		Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transform).result().ifPresent(encoded -> tag.put("transformation", encoded));
		display.load(tag);
	}

	/**
	 * Faces the direction with +Y as up, followed by a quarter turn about Y.
	 */
	private static Quaternionf facingRotation(Vec3 direction) {
		Vec3 forward = safeNormalize(direction);
		return new Quaternionf()
			.lookAlong((float) forward.x, (float) forward.y, (float) forward.z, 0.0F, 1.0F, 0.0F)
			.mul(new Quaternionf().rotateY((float) (Math.PI / 2.0)));
	}

	/**
	 * Near-zero vectors, shorter than 0.01, become +Z instead of being normalized.
	 */
	private static Vec3 safeNormalize(Vec3 vector) {
		return vector.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : vector.normalize();
	}
}
