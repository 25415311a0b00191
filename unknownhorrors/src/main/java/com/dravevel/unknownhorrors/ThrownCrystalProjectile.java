/*
 * Simulates a homing crystal that an ender dragon throws and that explodes, keeping its own
 * position and velocity on the server and copying them onto an item display entity each tick.
 * spawn creates and sets up the display, sends launch particles and returns a projectile whose
 * stats depend on the empowered flag, or null when no display could be created. The caller runs
 * tick once per server tick until it returns false. Each tick steers toward the target, adds
 * gravity, moves, redraws, then checks for a nearby entity and then for a crossed block, and
 * explodes on either hit or when its life runs out.
 */
package com.dravevel.unknownhorrors;

import com.mojang.math.Transformation;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class ThrownCrystalProjectile {
	/**
	 * Red dust shared by the launch burst, the trail and the explosion burst.
	 */
	private static final DustParticleOptions TELEGRAPH_RED = new DustParticleOptions(new Vector3f(0.95F, 0.09F, 0.09F), 1.0F);

	/**
	 * The display is looked up by id each time, so a display that has been removed is skipped
	 * without error.
	 */
	private final int displayId;
	/**
	 * A value of -1 means no target, so the crystal does not home.
	 */
	private final int targetId;
	/**
	 * This position is the real one; the display only mirrors it.
	 */
	private Vec3 position;
	private Vec3 velocity;
	private final float damage;
	private final float explosionRadius;
	private final float cloudRadius;
	private final int cloudAmplifier;
	private final double homingStrength;
	private final float visualScale;
	private final float spinSpeed;
	/**
	 * Checked with a post-decrement: at 58, the crystal moves on 58 calls and explodes on call 59.
	 */
	private int lifeTicks;
	/**
	 * Spin angle in radians, raised by spinSpeed on each tick.
	 */
	private float roll;

	private ThrownCrystalProjectile(int displayId, int targetId, Vec3 position, Vec3 velocity, float damage, float explosionRadius, float cloudRadius, int cloudAmplifier, double homingStrength, float visualScale, float spinSpeed, int lifeTicks) {
		this.displayId = displayId;
		this.targetId = targetId;
		this.position = position;
		this.velocity = velocity;
		this.damage = damage;
		this.explosionRadius = explosionRadius;
		this.cloudRadius = cloudRadius;
		this.cloudAmplifier = cloudAmplifier;
		this.homingStrength = homingStrength;
		this.visualScale = visualScale;
		this.spinSpeed = spinSpeed;
		this.lifeTicks = lifeTicks;
		this.roll = 0.0F;
	}

	static ThrownCrystalProjectile spawn(ServerLevel level, EnderDragon owner, LivingEntity target, Vec3 origin, Vec3 initialVelocity, boolean empowered) {
		Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
		if (display == null) {
			return null;
		}

		// A speed under 0.01 (squared length under 0.0001) becomes a default up-and-forward push,
		// so movement and facing have a direction.
		Vec3 velocity = initialVelocity.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.4D, 0.8D) : initialVelocity;
		configureDisplay(display, origin, velocity, empowered ? 1.55F : 1.30F, 0.0F);
		level.addFreshEntity(display);
		level.sendParticles(TELEGRAPH_RED, origin.x, origin.y, origin.z, empowered ? 16 : 10, 0.18D, 0.18D, 0.18D, 0.01D);
		level.sendParticles(ParticleTypes.END_ROD, origin.x, origin.y, origin.z, empowered ? 10 : 6, 0.16D, 0.16D, 0.16D, 0.02D);
		// The arguments run damage, blast radius, cloud radius, amplifier, homing, scale, spin,
		// life. Empowered gives 16, 5, 4.5, 1, 0.06, 1.55, 0.45, 72; otherwise 11, 3.75, 3, 0,
		// 0.03, 1.30, 0.33, 58.
		return new ThrownCrystalProjectile(display.getId(), target != null ? target.getId() : -1, origin, velocity, empowered ? 16.0F : 11.0F, empowered ? 5.0F : 3.75F, empowered ? 4.5F : 3.0F, empowered ? 1 : 0, empowered ? 0.06D : 0.03D, empowered ? 1.55F : 1.30F, empowered ? 0.45F : 0.33F, empowered ? 72 : 58);
	}

	boolean tick(ServerLevel level, EnderDragon owner) {
		// The crystal also detonates at once if the dragon has died.
		if (lifeTicks-- <= 0 || !owner.isAlive()) {
			explode(level, owner);
			return false;
		}

		Vec3 previous = position;
		LivingEntity target = resolveTarget(level);
		if (target != null) {
			// Aims at 55% of the target's height, roughly its torso.
			Vec3 desired = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D).subtract(position);
			if (desired.lengthSqr() > 0.0001D) {
				// Damping by 0.92 bounds the speed: under a steady pull, and leaving gravity
				// aside, it tends toward homingStrength / 0.08, for example 0.375 blocks per tick
				// for 0.03.
				velocity = velocity.scale(0.92D).add(desired.normalize().scale(homingStrength));
			}
		}

		// Gravity is added even without a target, and then velocity is not damped at all.
		velocity = velocity.add(0.0D, -0.035D, 0.0D);
		position = position.add(velocity);
		roll += spinSpeed;
		updateDisplay(level);
		level.sendParticles(TELEGRAPH_RED, position.x, position.y, position.z, 2, 0.05D, 0.05D, 0.05D, 0.0D);
		level.sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z, 1, 0.04D, 0.04D, 0.04D, 0.01D);
		level.sendParticles(ParticleTypes.PORTAL, position.x, position.y, position.z, 2, 0.05D, 0.05D, 0.05D, 0.03D);

		// Entities are checked before blocks, so a crystal near a wall explodes at its current
		// position rather than at the wall.
		if (tryHitEntity(level, owner)) {
			return false;
		}

		// Tracing from the previous position to the new one catches walls crossed inside a single
		// step.
		BlockHitResult blockHit = level.clip(new ClipContext(previous, position, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
		if (blockHit.getType() != HitResult.Type.MISS) {
			// The crystal snaps to the impact point, so the blast is centred on the surface it
			// hit.
			position = blockHit.getLocation();
			explode(level, owner);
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
		Entity entity = targetId >= 0 ? level.getEntity(targetId) : null;
		// A target that is dead, unloaded or not living gives null, and the crystal then just
		// falls.
		return entity instanceof LivingEntity living && living.isAlive() ? living : null;
	}

	private boolean tryHitEntity(ServerLevel level, EnderDragon owner) {
		// The box of half-size 1.1 is a rough filter; the 1.5-block check below, measured to the
		// body midpoint, decides the hit.
		AABB area = new AABB(position.x - 1.1D, position.y - 1.1D, position.z - 1.1D, position.x + 1.1D, position.y + 1.1D, position.z + 1.1D);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> living != owner && living.isAlive() && !living.isAlliedTo(owner))) {
			if (entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D).distanceTo(position) <= 1.5D) {
				explode(level, owner);
				return true;
			}
		}

		return false;
	}

	private void explode(ServerLevel level, EnderDragon owner) {
		discard(level);
		level.sendParticles(TELEGRAPH_RED, position.x, position.y, position.z, 18, 0.35D, 0.35D, 0.35D, 0.02D);
		level.sendParticles(ParticleTypes.EXPLOSION, position.x, position.y, position.z, 6, 0.18D, 0.18D, 0.18D, 0.02D);
		level.sendParticles(ParticleTypes.DRAGON_BREATH, position.x, position.y, position.z, 24, 0.28D, 0.18D, 0.28D, 0.02D);

		AABB area = new AABB(position.x - explosionRadius, position.y - explosionRadius, position.z - explosionRadius, position.x + explosionRadius, position.y + explosionRadius, position.z + explosionRadius);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> living != owner && living.isAlive() && !living.isAlliedTo(owner))) {
			// Distance here is measured from the entity's feet, not its midpoint as in the hit
			// check.
			double distance = entity.position().distanceTo(position);
			if (distance > explosionRadius) {
				continue;
			}

			// Damage falls off linearly to 45% at the edge: 11 damage, radius 3.75 and distance
			// 1.875 give 11 × 0.725 = 7.975.
			float scaledDamage = damage * (float) (1.0D - distance / explosionRadius * 0.55D);
			// Knockback and weakness apply only when hurt reports that damage was taken.
			if (entity.hurt(owner.damageSources().mobAttack(owner), scaledDamage)) {
				// An entity exactly at the centre is pushed along +Z, from safeNormalize.
				Vec3 push = safeNormalize(entity.position().subtract(position)).scale(0.75D).add(0.0D, 0.24D, 0.0D);
				entity.setDeltaMovement(entity.getDeltaMovement().add(push));
				entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, cloudAmplifier));
			}
		}

		AreaEffectCloud cloud = new AreaEffectCloud(level, position.x, position.y, position.z);
		cloud.setOwner(owner);
		cloud.setParticle(ParticleTypes.DRAGON_BREATH);
		cloud.setRadius(cloudRadius);
		cloud.setDuration(90);
		// The radius shrinks to zero over the 90-tick duration, for example 3 / 90 ≈ 0.033 per
		// tick.
		cloud.setRadiusPerTick(-cloudRadius / 90.0F);
		cloud.addEffect(new MobEffectInstance(MobEffects.HARM, 1, cloudAmplifier));
		cloud.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, cloudAmplifier));
		level.addFreshEntity(cloud);
	}

	private void updateDisplay(ServerLevel level) {
		Entity entity = level.getEntity(displayId);
		// Without a display the simulation still moves on; only the visual is skipped.
		if (!(entity instanceof Display.ItemDisplay display)) {
			return;
		}

		display.setPos(position.x, position.y, position.z);
		applyDisplayState(display, velocity, visualScale, roll);
	}

	private static void configureDisplay(Display.ItemDisplay display, Vec3 origin, Vec3 direction, float scale, float roll) {
		display.setNoGravity(true);
		display.setInvulnerable(true);
		display.setSilent(true);
		display.setPos(origin.x, origin.y, origin.z);
		display.getSlot(0).set(new ItemStack(Items.END_CRYSTAL));
		display.setGlowingTag(true);
		applyDisplayState(display, direction, scale, roll);
	}

	private static void applyDisplayState(Display.ItemDisplay display, Vec3 direction, float scale, float roll) {
		// Display settings are changed by saving the entity to NBT, overwriting keys, then loading
		// it back.
		CompoundTag tag = display.saveWithoutId(new CompoundTag());
		tag.putFloat("view_range", 1.9F);
		tag.putFloat("width", 0.9F);
		tag.putFloat("height", 0.9F);
		tag.putInt("glow_color_override", 0xB51A1A);
		// One-tick interpolation and teleport smoothing blend the per-tick jumps on clients.
		tag.putInt("interpolation_duration", 1);
		tag.putInt("teleport_duration", 1);
		ItemDisplayContext.CODEC.encodeStart(NbtOps.INSTANCE, ItemDisplayContext.FIXED).result().ifPresent(encoded -> tag.put("item_display", encoded));
		// No translation; the left rotation faces the direction of travel, the scale is uniform,
		// and the right rotation spins about Z, and about X at 0.65 of that rate.
		Transformation transform = new Transformation(
				new Vector3f(0.0F, 0.0F, 0.0F),
				facingRotation(direction),
				new Vector3f(scale, scale, scale),
				new Quaternionf().rotateZ(roll).rotateX(roll * 0.65F)
		);
		// If encoding fails, the saved tag keeps its earlier transformation.
		Transformation.EXTENDED_CODEC.encodeStart(NbtOps.INSTANCE, transform).result().ifPresent(encoded -> tag.put("transformation", encoded));
		display.load(tag);
	}

	private static Quaternionf facingRotation(Vec3 direction) {
		Vec3 forward = safeNormalize(direction);
		// The view points along the direction with world up, then is turned a quarter turn about
		// Y.
		return new Quaternionf().lookAlong((float) forward.x, (float) forward.y, (float) forward.z, 0.0F, 1.0F, 0.0F).mul(new Quaternionf().rotateY((float) Math.PI / 2.0F));
	}

	private static Vec3 safeNormalize(Vec3 vector) {
		// Vectors shorter than 0.01 fall back to +Z, so callers never divide by a zero length.
		return vector.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : vector.normalize();
	}
}
