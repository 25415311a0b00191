package com.dravevel.unknownhorrors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

public final class StarlightCombatHandler {
	private static final String QUARTERSTAFF_COMBO_KEY = "unknownhorrors_quarterstaff_combo";
	private static final String QUARTERSTAFF_TIME_KEY = "unknownhorrors_quarterstaff_time";
	private static final String KNUCKLES_COMBO_KEY = "unknownhorrors_knuckles_combo";
	private static final String KNUCKLES_TIME_KEY = "unknownhorrors_knuckles_time";
	/**
	 * Projectiles are grouped by dimension id string so each level's tick only advances its own
	 * list; lists are never removed once created.
	 */
	private static final Map<String, List<DisplayProjectile>> ACTIVE_PROJECTILES = new ConcurrentHashMap<>();

	/**
	 * A null projectile (spawn could not create its display) is dropped here, so callers may pass
	 * spawn results straight in.
	 */
	static void queueProjectile(ServerLevel level, DisplayProjectile projectile) {
		if (projectile == null) {
			return;
		}
		ACTIVE_PROJECTILES.computeIfAbsent(level.dimension().location().toString(), ignored -> new ArrayList<>())
				.add(projectile);
	}

	@SubscribeEvent
	public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
		// Only direct melee hits count: the direct entity must be the attacker itself, so arrows
		// or other projectiles never advance combos or trigger starfall, and self-damage is
		// ignored.
		if (!(event.getEntity().level() instanceof ServerLevel level)
				|| !(event.getSource().getEntity() instanceof LivingEntity attacker)
				|| attacker == event.getEntity()
				|| event.getSource().getDirectEntity() != attacker) {
			return;
		}

		ItemStack weapon = attacker.getMainHandItem();
		if (weapon.isEmpty()) {
			return;
		}

		// A weapon in several tags runs every matching branch; combos need a Player because they
		// live in player persistent data, while starfall works for any living attacker.
		if (weapon.is(ModTags.QUARTERSTAFFS) && attacker instanceof Player player) {
			handleQuarterstaff(level, player, event.getEntity(), weapon);
		}

		if (weapon.is(ModTags.KNUCKLES) && attacker instanceof Player player) {
			handleKnuckles(level, player, event.getEntity());
		}

		if (weapon.is(ModTags.STARLIGHT_WEAPONS)) {
			spawnStarfall(level, attacker, event.getEntity());
		}
	}

	@SubscribeEvent
	public void onLevelTick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}

		List<DisplayProjectile> projectiles = ACTIVE_PROJECTILES.get(level.dimension().location().toString());
		if (projectiles == null || projectiles.isEmpty()) {
			return;
		}

		// Each projectile advances once per server level tick and leaves the list as soon as its
		// tick returns false.
		projectiles.removeIf(projectile -> !projectile.tick(level));
	}

	@SubscribeEvent
	public void onLivingDrops(LivingDropsEvent event) {
		// The template drop is added on every dragon death, alongside whatever drops the event
		// already holds.
		if (!(event.getEntity() instanceof EnderDragon dragon) || !(dragon.level() instanceof ServerLevel level)) {
			return;
		}

		event.getDrops().add(new ItemEntity(
				level,
				dragon.getX(),
				dragon.getY(0.5D),
				dragon.getZ(),
				new ItemStack(ModItems.WINGS_UPGRADE_SMITHING_TEMPLATE.get())
		));
	}

	@SubscribeEvent
	public void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		// Wings count only when equipped in a curio slot; having no curios inventory counts as no
		// wings.
		boolean hasWings = CuriosApi.getCuriosInventory(player)
				.map(curios -> curios.findFirstCurio(ModItems.WITHERING_WINGS.get()).isPresent())
				.orElse(false);
		if (!hasWings) {
			WitheringWingsItem.clearFlightIfMissing(player);
		}
	}

	private void handleQuarterstaff(ServerLevel level, Player attacker, LivingEntity target, ItemStack weapon) {
		// Every third staff hit within 36-tick gaps throws the boomerang, e.g. hits 3, 6, 9.
		int combo = advanceCombo(attacker, QUARTERSTAFF_COMBO_KEY, QUARTERSTAFF_TIME_KEY, 36L);
		if (combo % 3 != 0) {
			return;
		}

		// Launch point sits 0.45 blocks ahead of the eyes, aimed at just above the target's
		// mid-height.
		Vec3 origin = attacker.getEyePosition().add(attacker.getLookAngle().scale(0.45D));
		Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
		queueProjectile(level, QuarterstaffBoomerangProjectile.spawn(level, attacker, weapon, origin, targetPoint));
		level.sendParticles(ParticleTypes.SWEEP_ATTACK, origin.x, origin.y, origin.z, 4, 0.12D, 0.12D, 0.12D, 0.0D);
	}

	private void handleKnuckles(ServerLevel level, Player attacker, LivingEntity target) {
		// Every fourth knuckle hit with gaps of at most 24 ticks triggers the burst.
		int combo = advanceCombo(attacker, KNUCKLES_COMBO_KEY, KNUCKLES_TIME_KEY, 24L);
		if (combo % 4 != 0) {
			return;
		}

		Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
		level.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 18, 0.24D, 0.18D, 0.24D, 0.08D);
		level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 3, 0.16D, 0.16D, 0.16D, 0.0D);
		level.sendParticles(ParticleTypes.SMALL_GUST, center.x, center.y, center.z, 8, 0.20D, 0.05D, 0.20D, 0.01D);
		target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.42D, 0.0D));
		attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 1, false, false, true));

		// Splash reaches 2.35 blocks sideways and 1.2 vertically beyond the target's box, skipping
		// attacker, target and allies.
		AABB radius = target.getBoundingBox().inflate(2.35D, 1.2D, 2.35D);
		for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, radius, livingEntity ->
				livingEntity != attacker && livingEntity != target && livingEntity.isAlive() && !livingEntity.isAlliedTo(attacker))) {
			nearby.hurt(attacker.damageSources().mobAttack(attacker), 3.5F);
			Vec3 push = nearby.position().subtract(target.position());
			// A bystander standing at the target's exact position gets a straight-up push, since
			// normalizing a zero vector would give no usable direction.
			if (push.lengthSqr() < 0.0001D) {
				push = new Vec3(0.0D, 0.1D, 0.0D);
			}
			nearby.setDeltaMovement(nearby.getDeltaMovement().add(push.normalize().scale(0.55D)).add(0.0D, 0.18D, 0.0D));
		}
	}

	private void spawnStarfall(ServerLevel level, LivingEntity attacker, LivingEntity target) {
		// Two stars spawn with mirrored offsets of plus and minus 1.65.
		queueProjectile(level, FallingStarProjectile.spawn(level, attacker, target, 1.65D));
		queueProjectile(level, FallingStarProjectile.spawn(level, attacker, target, -1.65D));
		Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
		level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 4.0D, center.z, 14, 0.5D, 0.6D, 0.5D, 0.04D);
		level.sendParticles(ParticleTypes.ENCHANT, center.x, center.y + 4.5D, center.z, 12, 0.6D, 0.7D, 0.6D, 0.03D);
	}

	/**
	 * Returns the hit count after this hit; the count restarts at 1 when more than resetWindow
	 * ticks passed since the last hit, e.g. window 36, last hit at 100, hit at 137 gives 1.
	 */
	private int advanceCombo(Player player, String comboKey, String timeKey, long resetWindow) {
		long gameTime = player.level().getGameTime();
		long lastTime = player.getPersistentData().getLong(timeKey);
		int combo = player.getPersistentData().getInt(comboKey);
		// A player with no stored time reads 0, so on any world older than the window the first
		// hit starts a fresh combo.
		if (gameTime - lastTime > resetWindow) {
			combo = 0;
		}

		combo++;
		player.getPersistentData().putLong(timeKey, gameTime);
		player.getPersistentData().putInt(comboKey, combo);
		return combo;
	}
}
