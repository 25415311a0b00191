/*
 * Runs a thrown boomerang as a server-side object that moves itself and drags an item display
 * entity along as its visible body. spawn creates the display and returns the controller, and each
 * tick call then steers it, moves and spins the display and damages nearby enemies. It falls
 * slightly while flying outward, then turns back toward the owner's eyes after 14 ticks or on its
 * first hit. The display and owner are stored as entity ids and looked up again on every tick.
 * tick returns false once the projectile has ended and its display is gone.
 */
package com.dravevel.unknownhorrors;

import com.mojang.math.Transformation;

import java.util.HashSet;
import java.util.Set;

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

final class QuarterstaffBoomerangProjectile implements DisplayProjectile {
	/**
	 * One dust style, tinted and sized once, used by the trail, the launch puff, the hit effects
	 * and the return burst.
	 */
	private static final DustParticleOptions STARLIGHT_DUST =
		new DustParticleOptions(new Vector3f(0.92F, 0.86F, 0.48F), 1.15F);

	private final int displayId;
	private final int ownerId;
	private final ItemStack displayStack;
	/**
	 * Ids of entities already damaged, so each target is hit at most once per throw, on the
	 * outward leg and the return leg alike.
	 */
	private final Set<Integer> struckEntities = new HashSet<>();
	private Vec3 position;
	private Vec3 velocity;
	private final float damage;
	private final double hitRadius;
	private final float visualScale;
	private final float spinSpeed;
	/**
	 * Remaining ticks, checked before the decrement, so 60 at spawn allows 60 moving ticks before
	 * the projectile is discarded.
	 */
	private int lifeTicks;
	private int travelTicks;
	/**
	 * Only ever set to true and never reset, so once the boomerang turns back it keeps homing on
	 * the owner.
	 */
	private boolean returning;
	/**
	 * Accumulated spin angle in radians, growing by spinSpeed each tick without wrapping.
	 */
	private float roll;

	private QuarterstaffBoomerangProjectile(
		int displayId,
		int ownerId,
		ItemStack displayStack,
		Vec3 position,
		Vec3 velocity,
		float damage,
		double hitRadius,
		float visualScale,
		float spinSpeed,
		int lifeTicks
	) {
		this.displayId = displayId;
		this.ownerId = ownerId;
		this.displayStack = displayStack;
		this.position = position;
		this.velocity = velocity;
		this.damage = damage;
		this.hitRadius = hitRadius;
		this.visualScale = visualScale;
		this.spinSpeed = spinSpeed;
		this.lifeTicks = lifeTicks;
		this.travelTicks = 0;
		this.returning = false;
		this.roll = 0.0F;
	}

	/**
	 * Returns null if the display entity cannot be created. The launch direction is the unit
	 * vector toward the target plus 0.24 upward, so a level throw starts at about (1, 0.24, 0), a
	 * speed of about 1.03 blocks per tick with a slight lift.
	 */
	static QuarterstaffBoomerangProjectile spawn(ServerLevel level, LivingEntity owner, ItemStack visualStack, Vec3 origin, Vec3 targetPosition) {
		Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
		if (display == null) {
			return null;
		}
		Vec3 direction = safeNormalize(targetPosition.subtract(origin)).scale(1.0).add(0.0, 0.24, 0.0);
		configureDisplay(display, visualStack, origin, direction, 1.65F, 0.0F);
		level.addFreshEntity(display);
		level.sendParticles(STARLIGHT_DUST, origin.x, origin.y, origin.z, 24, 0.12, 0.12, 0.12, 0.02);
		level.sendParticles(ParticleTypes.SWEEP_ATTACK, origin.x, origin.y, origin.z, 2, 0.08, 0.08, 0.08, 0.0);
		// The stack is copied so that later changes to the caller's stack do not change the
		// projectile's look.
		return new QuarterstaffBoomerangProjectile(display.getId(), owner.getId(), visualStack.copy(), origin, direction, 8.5F, 1.35, 1.65F, 0.82F, 60);
	}

	@Override
	public boolean tick(ServerLevel level) {
		// Post-decrement: the tick on which lifeTicks is already 0 ends the projectile instead of
		// moving it.
		if (this.lifeTicks-- <= 0) {
			this.discard(level);
			return false;
		}
		LivingEntity owner = this.resolveOwner(level);
		if (owner == null || !owner.isAlive()) {
			this.discard(level);
			return false;
		}
		// The start-of-tick position feeds both the trail interpolation and the knockback
		// direction.
		Vec3 previous = this.position;
		this.travelTicks++;
		if (!this.returning && this.travelTicks >= 14) {
			this.returning = true;
		}
		if (this.returning) {
			Vec3 desired = owner.getEyePosition().subtract(this.position);
			// Each returning tick keeps 82% of the old velocity and adds 0.34 toward the owner, so
			// the speed settles near 0.34 / 0.18 ≈ 1.9 blocks per tick once it is aligned.
			this.velocity = this.velocity.scale(0.82).add(safeNormalize(desired).scale(0.34));
			// 2.25 is 1.5 squared, so the boomerang is caught within 1.5 blocks of the eyes. The
			// check uses the pre-move position, so a catch skips this tick's movement and hits.
			if (desired.lengthSqr() <= 2.25) {
				this.burst(level);
				this.discard(level);
				return false;
			}
		} else {
			// Gravity of 0.028 per tick applies only on the outward leg.
			this.velocity = this.velocity.add(0.0, -0.028, 0.0);
		}
		this.position = this.position.add(this.velocity);
		this.roll += this.spinSpeed;
		this.updateDisplay(level);
		this.emitTrail(level, previous);
		// A cube query narrows the candidates; the real hit test is the sphere check below,
		// measured to each body's center.
		AABB area = new AABB(
			this.position.x - this.hitRadius,
			this.position.y - this.hitRadius,
			this.position.z - this.hitRadius,
			this.position.x + this.hitRadius,
			this.position.y + this.hitRadius,
			this.position.z + this.hitRadius
		);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> living != owner
			&& living.isAlive()
			&& !living.isAlliedTo(owner)
			&& !this.struckEntities.contains(living.getId()))) {
			Vec3 center = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
			// The 0.45 added to hitRadius allows for body size. If hurt returns false, the entity
			// is not recorded and can be hit on a later tick.
			if (center.distanceTo(this.position) <= this.hitRadius + 0.45
				&& entity.hurt(owner.damageSources().mobAttack(owner), this.damage)) {
				this.struckEntities.add(entity.getId());
				// Knockback points away from where the boomerang was at the start of the tick: 0.6
				// along that line plus 0.18 upward.
				Vec3 lift = safeNormalize(center.subtract(previous)).scale(0.6).add(0.0, 0.18, 0.0);
				entity.setDeltaMovement(entity.getDeltaMovement().add(lift));
				level.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 12, 0.14, 0.14, 0.14, 0.02);
				level.sendParticles(STARLIGHT_DUST, center.x, center.y, center.z, 10, 0.12, 0.12, 0.12, 0.02);
				// Any successful hit cuts the outward leg short.
				this.returning = true;
			}
		}
		return true;
	}

	@Override
	public void discard(ServerLevel level) {
		// Removes only the visual entity; the caller must drop this object once tick returns
		// false.
		Entity entity = level.getEntity(this.displayId);
		if (entity != null) {
			entity.discard();
		}
	}

	private LivingEntity resolveOwner(ServerLevel level) {
		Entity entity = level.getEntity(this.ownerId);
		return entity instanceof LivingEntity living ? living : null;
	}

	private void emitTrail(ServerLevel level, Vec3 previous) {
		Vec3 delta = this.position.subtract(previous);
		for (int step = 0; step < 4; step++) {
			double progress = step / 4.0;
			Vec3 sample = previous.add(delta.scale(progress));
			level.sendParticles(STARLIGHT_DUST, sample.x, sample.y, sample.z, 1, 0.02, 0.02, 0.02, 0.0);
			level.sendParticles(ParticleTypes.END_ROD, sample.x, sample.y, sample.z, 1, 0.01, 0.01, 0.01, 0.01);
		}
	}

	private void burst(ServerLevel level) {
		level.sendParticles(STARLIGHT_DUST, this.position.x, this.position.y, this.position.z, 18, 0.16, 0.16, 0.16, 0.03);
		level.sendParticles(ParticleTypes.FIREWORK, this.position.x, this.position.y, this.position.z, 6, 0.1, 0.1, 0.1, 0.02);
	}

	private void updateDisplay(ServerLevel level) {
		Entity entity = level.getEntity(this.displayId);
		if (!(entity instanceof Display.ItemDisplay display)) {
			return;
		}
		display.setPos(this.position.x, this.position.y, this.position.z);
		// The stack is set again on every tick from a fresh copy of the stored stack.
		display.getSlot(0).set(this.displayStack.copy());
		applyDisplayState(display, this.velocity, this.visualScale, this.roll);
	}

	private static void configureDisplay(Display.ItemDisplay display, ItemStack stack, Vec3 origin, Vec3 direction, float scale, float roll) {
		display.setNoGravity(true);
		display.setInvulnerable(true);
		display.setSilent(true);
		display.setPos(origin.x, origin.y, origin.z);
		display.getSlot(0).set(stack.copy());
		display.setGlowingTag(true);
		applyDisplayState(display, direction, scale, roll);
	}

	private static void applyDisplayState(Display.ItemDisplay display, Vec3 direction, float scale, float roll) {
		// Saves the display's full NBT, overwrites the listed fields and loads it back. The
		// one-tick interpolation and teleport durations let clients smooth each per-tick step.
		CompoundTag tag = display.saveWithoutId(new CompoundTag());
		tag.putFloat("view_range", 2.2F);
		tag.putFloat("width", 1.0F);
		tag.putFloat("height", 1.0F);
		tag.putInt("glow_color_override", 0xE5D86A);
		tag.putInt("interpolation_duration", 1);
		tag.putInt("teleport_duration", 1);
		ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED).result().ifPresent(encoded -> tag.put("item_display", encoded));
		// There is no translation. The left rotation faces the velocity, the scale is uniform, and
		// the right rotation spins by roll about Z and by 0.45 × roll about X.
		Transformation transform = new Transformation(
			new Vector3f(),
			facingRotation(direction),
			new Vector3f(scale, scale, scale),
			new Quaternionf().rotateZ(roll).rotateX(roll * 0.45F)
		);
		Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transform).result().ifPresent(encoded -> tag.put("transformation", encoded));
		display.load(tag);
	}

	/**
	 * Looks along the direction with +Y as up, then applies an extra quarter turn about Y.
	 */
	private static Quaternionf facingRotation(Vec3 direction) {
		Vec3 forward = safeNormalize(direction);
		return new Quaternionf()
			.lookAlong((float) forward.x, (float) forward.y, (float) forward.z, 0.0F, 1.0F, 0.0F)
			.mul(new Quaternionf().rotateY((float) (Math.PI / 2.0)));
	}

	private static Vec3 safeNormalize(Vec3 vector) {
		// Vectors shorter than 0.01 fall back to +Z, which avoids dividing by a near-zero length.
		return vector.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : vector.normalize();
	}
}
