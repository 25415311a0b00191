/*
 * Adds combat effects to weapon hits and advances the projectiles those effects spawn. Direct hits
 * with an item in the quarterstaff or knuckles tags advance per-player hit combos, and hits with a
 * starlight weapon spawn falling stars. Spawned projectiles are held per dimension in a static map
 * and ticked once per server level tick until they report finished. The dealingOwnDamage flag is
 * set around the handler's own damage so that damage does not count as a new hit. The handler also
 * adds a smithing template to Ender Dragon drops and runs a wing-flight check on each player tick.
 */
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

public final class StarlightCombatHandler {
    private static final String QUARTERSTAFF_COMBO_KEY = "unknownhorrors_quarterstaff_combo";
    private static final String QUARTERSTAFF_TIME_KEY = "unknownhorrors_quarterstaff_time";
    private static final String KNUCKLES_COMBO_KEY = "unknownhorrors_knuckles_combo";
    private static final String KNUCKLES_TIME_KEY = "unknownhorrors_knuckles_time";
    /**
     * Keyed by the dimension id string, so each level ticks only its own list; the map is static,
     * so every handler instance shares it.
     */
    private static final Map<String, List<DisplayProjectile>> ACTIVE_PROJECTILES = new ConcurrentHashMap<>();
    /** True while the knuckles splash and the queued projectiles deal damage: those are not fresh hits. */
    private boolean dealingOwnDamage;

    /**
     * A null spawn result is skipped, which keeps null entries out of the list the tick loop
     * iterates.
     */
    static void queueProjectile(ServerLevel level, DisplayProjectile projectile) {
        if (projectile == null) {
            return;
        }

        ACTIVE_PROJECTILES.computeIfAbsent(level.dimension().location().toString(), key -> new ArrayList<>()).add(projectile);
    }

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Client-side copies of the event are skipped, so combo counters advance only on the
        // server.
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        // Only direct hits count: projectile or indirect damage, where the direct entity differs
        // from the attacker, self-damage and the handler's own splash and projectile hits are ignored.
        if (this.dealingOwnDamage || !(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == event.getEntity() || event.getSource().getDirectEntity() != attacker) {
            return;
        }

        ItemStack stack = attacker.getMainHandItem();
        if (stack.isEmpty()) {
            return;
        }

        // The three checks are independent, so a stack in several tags fires each effect on the
        // same hit. Quarterstaff and knuckles effects need a Player attacker, while starfall works
        // for any living attacker.
        if (stack.is(ModTags.QUARTERSTAFFS) && attacker instanceof Player player) {
            this.handleQuarterstaff(level, player, event.getEntity(), stack);
        }
        if (stack.is(ModTags.KNUCKLES) && attacker instanceof Player player) {
            this.handleKnuckles(level, player, event.getEntity());
        }
        if (stack.is(ModTags.STARLIGHT_WEAPONS)) {
            this.spawnStarfall(level, attacker, event.getEntity());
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

        // A projectile stays queued while its tick returns true and is removed the first time it
        // returns false. The pass runs over a copy, so projectiles queued during it are ticked from
        // the next pass.
        this.dealingOwnDamage = true;
        for (DisplayProjectile projectile : new ArrayList<>(projectiles)) {
            if (!projectile.tick(level)) {
                projectiles.remove(projectile);
            }
        }
        this.dealingOwnDamage = false;
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        // Every Ender Dragon death on the server adds one template, dropped at mid-body height.
        if (!(event.getEntity() instanceof EnderDragon dragon) || !(dragon.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        event.getDrops().add(new ItemEntity(
                serverLevel,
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

        boolean hasWings = AdvancedAccessoryHandler.providesWingFlight(player);
        if (!hasWings) {
            WitheringWingsItem.clearFlightIfMissing(player);
        }
    }

    private void handleQuarterstaff(ServerLevel level, Player player, LivingEntity target, ItemStack stack) {
        // Fires on every third counted hit when the gaps are at most 36 ticks. Hits at ticks 100,
        // 120 and 150 give combo 1, 2 and 3 and throw on the third, while a 40-tick gap restarts
        // the count at 1.
        int combo = this.advanceCombo(player, QUARTERSTAFF_COMBO_KEY, QUARTERSTAFF_TIME_KEY, 36L);
        if (combo % 3 != 0) {
            return;
        }

        // The throw starts 0.45 blocks in front of the eyes and aims at 55% of the target's
        // height.
        Vec3 start = player.getEyePosition().add(player.getLookAngle().scale(0.45D));
        Vec3 end = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
        queueProjectile(level, QuarterstaffBoomerangProjectile.spawn(level, player, stack, start, end));
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, start.x, start.y, start.z, 4, 0.12D, 0.12D, 0.12D, 0.0D);
    }

    private void handleKnuckles(ServerLevel level, Player player, LivingEntity target) {
        // Every fourth hit with gaps of at most 24 ticks triggers the splash; the count keeps
        // rising, so the eighth and twelfth hits trigger it too.
        int combo = this.advanceCombo(player, KNUCKLES_COMBO_KEY, KNUCKLES_TIME_KEY, 24L);
        if (combo % 4 != 0) {
            return;
        }

        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
        level.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 18, 0.24D, 0.18D, 0.24D, 0.08D);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 3, 0.16D, 0.16D, 0.16D, 0.0D);
        level.sendParticles(ParticleTypes.SMALL_GUST, center.x, center.y, center.z, 8, 0.20D, 0.05D, 0.20D, 0.01D);

        target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.42D, 0.0D));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 1, false, false, true));

        AABB box = target.getBoundingBox().inflate(2.35D, 1.2D, 2.35D);
        // Set before the loop so that each nearby.hurt, which fires another incoming-damage event,
        // returns early instead of advancing combos; it is cleared right after the loop.
        this.dealingOwnDamage = true;
        // The box reaches 2.35 blocks sideways and 1.2 blocks up and down from the target's
        // bounds. The attacker, the hit target, dead entities and allies of the attacker are
        // excluded.
        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, box, living -> living != player && living != target && living.isAlive() && !living.isAlliedTo(player))) {
            nearby.hurt(player.damageSources().mobAttack(player), 3.5F);
            Vec3 push = nearby.position().subtract(target.position());
            // An entity standing exactly at the target's position has no direction to push along,
            // so it gets a straight-up vector that still normalises to a lift.
            if (push.lengthSqr() < 0.0001D) {
                push = new Vec3(0.0D, 0.1D, 0.0D);
            }
            nearby.setDeltaMovement(nearby.getDeltaMovement().add(push.normalize().scale(0.55D)).add(0.0D, 0.18D, 0.0D));
        }
        this.dealingOwnDamage = false;
    }

    private void spawnStarfall(ServerLevel level, LivingEntity attacker, LivingEntity target) {
        // Spawns two stars, one at each of the opposite offsets of 1.65.
        queueProjectile(level, FallingStarProjectile.spawn(level, attacker, target, 1.65D));
        queueProjectile(level, FallingStarProjectile.spawn(level, attacker, target, -1.65D));

        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 4.0D, center.z, 14, 0.50D, 0.60D, 0.50D, 0.04D);
        level.sendParticles(ParticleTypes.ENCHANT, center.x, center.y + 4.5D, center.z, 12, 0.60D, 0.70D, 0.60D, 0.03D);
    }

    /**
     * The counter and timestamp live in the player's persistent NBT, so each weapon kind keeps its
     * own combo for each player. A gap greater than resetTicks restarts the count at 1, while a
     * gap equal to it continues the count.
     */
    private int advanceCombo(Player player, String comboKey, String comboTimeKey, long resetTicks) {
        long now = player.level().getGameTime();
        long last = player.getPersistentData().getLong(comboTimeKey);
        int combo = player.getPersistentData().getInt(comboKey);
        if (now - last > resetTicks) {
            combo = 0;
        }

        combo += 1;
        player.getPersistentData().putLong(comboTimeKey, now);
        player.getPersistentData().putInt(comboKey, combo);
        return combo;
    }
}
