/*
 * Runs a reworked Ender Dragon boss fight: it raises the dragon's base max health to 750, splits
 * the fight into three phases at fixed health thresholds, and drives every move from a per-tick
 * state machine. Each call to tick() goes through stat enforcement, crystal projectile updates,
 * phase detection, target lookup, then exactly one of intro, phase transition, running attack or
 * idle countdown. Attacks come from a short queue that is rebuilt when empty, filtered by phase,
 * ground mode, distance, crystal count and the previous attack. Each attack is a function of
 * attackTick that fires cone, radial or line strikes, fireballs, effect clouds or thrown crystals
 * at fixed ticks. onJoin, beforeIncomingDamage and cleanup are the other entry points, and all of
 * them share the same instance fields.
 */
package com.dravevel.unknownhorrors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3f;

/**
 * Every piece of fight state is an instance field, and each method takes the dragon as a
 * parameter. One instance therefore matches one dragon: sharing it between two dragons would mix
 * their phases, queues, cooldowns and rotation counters.
 */
final class DragonEncounterState {
    /**
     * Enforced by ensureBossStats on join and on every tick. The two thresholds below sit at 66%
     * and 33% of it: 495 / 750 = 0.66 and 247.5 / 750 = 0.33.
     */
    private static final double BOSS_HEALTH = 750.0;
    /**
     * Reaching this health or less starts phase two. determinePhase and the damage clamp in
     * beforeIncomingDamage both use an inclusive comparison.
     */
    private static final float PHASE_TWO_THRESHOLD = 495.0F;
    /**
     * Reaching this health or less starts phase three. The damage clamp stops a single hit from
     * jumping straight from phase one past this value.
     */
    private static final float PHASE_THREE_THRESHOLD = 247.5F;
    /**
     * Radius in blocks for the nearest-player search in resolveTarget. It only applies when the
     * dragon has no valid current target.
     */
    private static final double TARGET_RANGE = 192.0;
    /**
     * Passed to BossCinematics.sendTitle for both the intro title and the phase titles.
     */
    private static final double CINEMATIC_RANGE = 192.0;
    /**
     * Bright red dust at scale 1.1. It is used for the dragon-centred bursts, the slash arcs and
     * the spawn flash of regenerated crystals.
     */
    private static final DustParticleOptions TELEGRAPH_RED =
            new DustParticleOptions(new Vector3f(0.95F, 0.09F, 0.09F), 1.1F);
    /**
     * Darker, smaller red dust. It draws the thin telegraph circles and lines, and the trail left
     * by radial and line strikes.
     */
    private static final DustParticleOptions TELEGRAPH_RED_SMALL =
            new DustParticleOptions(new Vector3f(0.72F, 0.04F, 0.04F), 0.8F);

    /**
     * Crystals thrown by crystalTossFamily. tick() advances each one and drops it once its own
     * tick returns false. cleanup discards whatever is still in flight.
     */
    private final List<ThrownCrystalProjectile> activeCrystalProjectiles = new ArrayList<>();
    /**
     * Attacks still to run in the current plan, consumed from the front by pickNextAttack.
     * queueAttack refuses duplicates. The queue is cleared on join, on intro start and on
     * transition start, so a plan never spans a phase change.
     */
    private final List<DragonAttackPattern> queuedAttacks = new ArrayList<>();

    /**
     * Becomes true on the first onJoin. It lets later joins, such as chunk reloads, keep intro and
     * heal decisions from the first one.
     */
    private boolean initialized;
    /**
     * Once true, the title intro never plays again for this instance. A dragon loaded from disk on
     * its first join starts with this already set.
     */
    private boolean introPlayed;
    /**
     * Ranges from 1 to 3. It only rises, because the end of a transition takes the max with
     * pendingPhase.
     */
    private int currentPhase = 1;
    /**
     * Zero means no phase change is waiting. Otherwise it holds the phase to enter once the
     * current intro or transition allows it.
     */
    private int pendingPhase;
    /**
     * Counts down the transition in progress. While it is above zero, incoming damage is zeroed
     * and no attacks run.
     */
    private int transitionTicks;
    /**
     * Counts down the title intro. While it is above zero the dragon is frozen in place and takes
     * no damage.
     */
    private int introTicks;
    /**
     * Idle ticks left before the next attack starts. The starting 70 is lowered by onJoin to the
     * phase's idle cooldown, so it never waits longer than that on the first attack.
     */
    private int attackCooldown = 70;
    /**
     * Ticks elapsed in currentAttack. Every attack method schedules its hits by comparing against
     * this value.
     */
    private int attackTick;
    /**
     * Incremented once per successful queueAttack. It is the shared rotation offset for pattern
     * pools, crystal selection, strafe direction and crystal spawn seeding, so changing when it
     * increments shifts all of them together.
     */
    private int attackCycle;
    /**
     * The attack now playing, or null when idle. tick() gives it priority over the idle countdown.
     */
    private DragonAttackPattern currentAttack;
    /**
     * The attack that most recently finished. queueAttack refuses it, so the same pattern never
     * runs twice back to back across plan rebuilds.
     */
    private DragonAttackPattern lastAttack;
    /**
     * Theme of the attack most recently taken from the queue. queueAttack rejects a first entry of
     * a new plan that shares it.
     */
    private DragonAttackPattern.AttackTheme lastTheme = DragonAttackPattern.AttackTheme.BREATH;
    /**
     * Flat heading captured when an attack starts and reset to zero when it ends. Several patterns
     * fall back to a fresh flatDirection while it is zero-length. crystalCharge overwrites it
     * mid-attack to lock its charge line.
     */
    private Vec3 storedDirection = Vec3.ZERO;
    /**
     * Target position captured when an attack starts, or the arena hover point during a
     * transition. predictAimPoint falls back to it when there is no target.
     */
    private Vec3 storedPosition = Vec3.ZERO;
    /**
     * Position captured at intro start. tickIntro pins the dragon to it with a small vertical bob.
     */
    private Vec3 introAnchor = Vec3.ZERO;

    /**
     * Heals to full only on the first join of a freshly spawned dragon; a reload keeps the current
     * health, rescaled to the 750 cap if needed. The phase is re-derived from health because this
     * field is not restored from disk. The cooldown clamp turns the initial 70 into 42 in phase
     * one, or less in later phases.
     */
    void onJoin(EnderDragon dragon, boolean loadedFromDisk) {
        ensureBossStats(dragon, !loadedFromDisk && !initialized);
        currentPhase = determinePhase(dragon.getHealth());
        attackCooldown = Math.min(attackCooldown, baseIdleCooldown());
        // Only the first join decides the intro. A freshly spawned dragon waits for a target to
        // play it, while one loaded from disk skips it.
        if (!initialized) {
            introPlayed = loadedFromDisk;
        }
        initialized = true;
        queuedAttacks.clear();
        // The cast needs a server-side level. Beams are cleared because crystals may still point
        // at an old target from before the dragon left the level.
        clearCrystalBeams((ServerLevel) dragon.level(), dragon);
    }

    /**
     * Discards in-flight thrown crystals before clearing the list, so none outlive the dragon,
     * then resets every nearby crystal's beam.
     */
    void cleanup(ServerLevel level, EnderDragon dragon) {
        activeCrystalProjectiles.forEach(projectile -> projectile.discard(level));
        activeCrystalProjectiles.clear();
        clearCrystalBeams(level, dragon);
    }

    /**
     * Called for each hit the dragon receives. It can lower the amount, set how long the dragon
     * stays invulnerable afterwards, and record a pending phase change, but it never changes
     * currentPhase itself; tick() does that later.
     */
    void beforeIncomingDamage(EnderDragon dragon, LivingIncomingDamageEvent event) {
        // No damage is taken while the intro or a phase transition is playing.
        if (introTicks > 0 || transitionTicks > 0) {
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(8);
            return;
        }

        // Damage is clamped at each phase threshold so no phase can be skipped.
        if (currentPhase == 1) {
            // Worked example: health 520 and a 40 hit gives 480, which is at or below 495. The
            // amount becomes 520 - 495 = 25, health lands exactly on 495 and phase two is queued.
            // Once health sits on 495, any further hit is clamped to max(0, 0) = 0 until the
            // transition begins.
            float projected = dragon.getHealth() - event.getAmount();
            if (projected <= PHASE_TWO_THRESHOLD) {
                event.setAmount(Math.max(0.0F, dragon.getHealth() - PHASE_TWO_THRESHOLD));
                pendingPhase = 2;
                event.setInvulnerabilityTicks(10);
                return;
            }
        }

        // Also runs in phase one when the phase-two check did not fire, but then projected health
        // is above 495 and cannot reach 247.5. Example in phase two: health 300 and a 60 hit gives
        // 240, so the amount becomes 52.5 and health stops at 247.5.
        if (currentPhase <= 2) {
            float projected = dragon.getHealth() - event.getAmount();
            if (projected <= PHASE_THREE_THRESHOLD) {
                event.setAmount(Math.max(0.0F, dragon.getHealth() - PHASE_THREE_THRESHOLD));
                pendingPhase = 3;
                event.setInvulnerabilityTicks(10);
                return;
            }
        }

        // Normal hits get a shorter invulnerability window in later phases, 4 ticks in phase three
        // and 6 otherwise, so rapid hits land more often. Threshold hits above use 10.
        event.setInvulnerabilityTicks(currentPhase == 3 ? 4 : 6);
    }

    void tick(ServerLevel level, EnderDragon dragon) {
        // Runs each tick without healing, so if something else changes the base max health, the
        // current health is rescaled back onto the 750 scale.
        ensureBossStats(dragon, false);
        // Removing during the update keeps the list in step with projectiles that finished this
        // tick.
        activeCrystalProjectiles.removeIf(projectile -> !projectile.tick(level, dragon));

        // Catches health drops that did not go through the damage hook, such as the 25 health that
        // crystalRegenRite takes by calling setHealth directly.
        if (pendingPhase == 0) {
            int healthPhase = determinePhase(dragon.getHealth());
            if (healthPhase > currentPhase) {
                pendingPhase = healthPhase;
            }
        }

        // Resolved every tick, even during intro and transition, so transition visuals and attacks
        // see the current target.
        LivingEntity target = resolveTarget(level, dragon);
        // Waits for the first valid target, so the title plays only when someone is there to
        // fight.
        if (!introPlayed && target != null) {
            startIntro(level, dragon);
        }

        // While the intro runs, every later step is skipped, including attacks, idle movement and
        // the cooldown countdown.
        if (introTicks > 0) {
            tickIntro(level, dragon);
            introTicks--;
            // When the intro ends, the idle cooldown restarts for the current phase and
            // EpicFightCompat.setDragonFlyingPhase is called.
            if (introTicks <= 0) {
                attackCooldown = baseIdleCooldown();
                EpicFightCompat.setDragonFlyingPhase(dragon);
            }
            return;
        }

        // A transition never restarts while one is running. A pending phase noted during the intro
        // waits until the intro ends.
        if (pendingPhase > currentPhase && transitionTicks == 0) {
            enterPhaseTransition(level, dragon, pendingPhase);
        }

        // Attacks are cut off at transition start, so this branch fully replaces attack logic
        // until transitionTicks reaches zero.
        if (transitionTicks > 0) {
            tickTransition(level, dragon, target);
            transitionTicks--;
            if (transitionTicks <= 0) {
                // Phase, pending flag and cooldown are all settled on the tick the countdown
                // reaches zero. Math.max stops a stale, lower pending value from lowering the
                // phase.
                currentPhase = Math.max(currentPhase, pendingPhase);
                pendingPhase = 0;
                attackCooldown = baseIdleCooldown();
                // EpicFightCompat.setDragonFlyingPhase is called only when the dragon is not
                // already in the compat layer's ground phase, so a ground phase set elsewhere
                // survives the transition.
                if (!EpicFightCompat.isDragonGroundPhase(dragon)) {
                    EpicFightCompat.setDragonFlyingPhase(dragon);
                }
                clearCrystalBeams(level, dragon);
            }
            return;
        }

        // An active attack owns the whole tick. attackTick is incremented after executeAttack, so
        // the first call of each attack sees tick 0.
        if (currentAttack != null) {
            executeAttack(level, dragon, target, currentAttack, attackTick);
            attackTick++;
            // duration() comes from the pattern. Once attackTick reaches it, finishAttack sets the
            // cooldown and clears the stored aim data.
            if (attackTick >= currentAttack.duration()) {
                finishAttack(level, dragon);
            }
            return;
        }

        // Idle ticks reset crystal beams, so beams aimed by an attack or telegraph do not linger
        // between attacks.
        clearCrystalBeams(level, dragon);
        // The countdown runs even without a target, so a target that arrives late can be attacked
        // sooner.
        if (attackCooldown > 0) {
            attackCooldown--;
        }

        // Movement and attack start both need a target. Without one the dragon keeps whatever
        // motion it already has.
        if (target != null) {
            keepPressureOnTarget(dragon, target);
            if (attackCooldown <= 0) {
                startAttack(dragon, target, pickNextAttack(level, dragon, target));
            }
        }
    }

    /**
     * Worked example for a dragon whose base max health is the vanilla 200, with 100 health: ratio
     * 0.5, the base becomes 750 and health becomes 375. The clamp keeps health between 1 and 750,
     * so a rescale never kills the dragon. Only the base value is checked, so attribute modifiers
     * are not taken into account.
     */
    private void ensureBossStats(EnderDragon dragon, boolean healToFull) {
        AttributeInstance maxHealth = dragon.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        // The floor of 1 keeps the ratio below from dividing by zero when the base value is zero
        // or negative.
        double oldMax = Math.max(1.0, maxHealth.getBaseValue());
        // The 0.01 tolerance avoids rewriting the attribute every tick because of floating-point
        // noise.
        if (Math.abs(oldMax - BOSS_HEALTH) > 0.01) {
            double ratio = Mth.clamp(dragon.getHealth() / (float) oldMax, 0.0F, 1.0F);
            maxHealth.setBaseValue(BOSS_HEALTH);
            float newHealth = healToFull ? (float) BOSS_HEALTH : (float) (ratio * BOSS_HEALTH);
            dragon.setHealth(Mth.clamp(newHealth, 1.0F, (float) BOSS_HEALTH));
        } else if (healToFull) {
            dragon.setHealth((float) BOSS_HEALTH);
        }
    }

    /**
     * Thresholds are inclusive, so health of exactly 495 returns 2 and 247.5 returns 3. Health at
     * or below zero returns 3.
     */
    private int determinePhase(float health) {
        if (health <= PHASE_THREE_THRESHOLD) {
            return 3;
        }
        if (health <= PHASE_TWO_THRESHOLD) {
            return 2;
        }
        return 1;
    }

    /**
     * Idle ticks between plans: 42 in phase one, 34 in phase two and 26 in phase three.
     * finishAttack instead uses the pattern's random cooldown when a plan runs out.
     */
    private int baseIdleCooldown() {
        return switch (currentPhase) {
            case 2 -> 34;
            case 3 -> 26;
            default -> 42;
        };
    }

    /**
     * Keeps the dragon's current target if it is still valid; that target can be any living
     * entity, not only a player. Otherwise it looks for the nearest player within range, skipping
     * creative and spectator players, stores that player as the dragon's target and returns it. It
     * returns null when no one qualifies.
     */
    private LivingEntity resolveTarget(ServerLevel level, EnderDragon dragon) {
        LivingEntity target = dragon.getTarget();
        if (isValidTarget(target)) {
            return target;
        }

        // The predicate and the check after it apply the same creative and spectator rule.
        Player nearest = level.getNearestPlayer(dragon.getX(), dragon.getY(), dragon.getZ(), TARGET_RANGE, entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator());
        if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
            dragon.setTarget(nearest);
            return nearest;
        }
        return null;
    }

    /**
     * A dead entity, a creative player or a spectator player is not a valid target. Any other
     * living entity is.
     */
    private boolean isValidTarget(LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return true;
    }

    /**
     * Idle movement while waiting for the cooldown. Ground mode goes to its own routine. Otherwise
     * the dragon aims at a point 18 blocks above the target when further than 28 blocks away, or
     * 12 blocks above when closer. It flies toward that point when further than 24 blocks, and
     * otherwise circles sideways.
     */
    private void keepPressureOnTarget(EnderDragon dragon, LivingEntity target) {
        if (EpicFightCompat.isDragonGroundPhase(dragon)) {
            keepGroundPressureOnTarget(dragon, target);
            return;
        }

        Vec3 desired = target.position().add(0.0, dragon.distanceTo(target) > 28.0 ? 18.0 : 12.0, 0.0);
        if (dragon.distanceTo(target) > 24.0) {
            // Approach strength rises with phase: 0.08, 0.095, then 0.11.
            nudgeToward(dragon, desired, currentPhase == 3 ? 0.11 : (currentPhase == 2 ? 0.095 : 0.08));
        } else {
            strafeAroundTarget(dragon, target, currentPhase == 3 ? 0.08 : 0.06);
        }

        // The yaw is only set when there is a real horizontal or vertical offset, so a target
        // exactly at the dragon's position keeps the old yaw.
        Vec3 look = target.position().subtract(dragon.position());
        if (look.lengthSqr() > 0.0001) {
            // Converts the x–z direction into Minecraft yaw. Example: a target straight along +z
            // gives atan2(1, 0) = 90 degrees, and 90 - 90 = 0, which is yaw facing +z. Setting
            // yRotA as well keeps the dragon's own rotation handling from drifting away from this
            // heading.
            float yaw = (float) (Mth.atan2(look.z, look.x) * Mth.RAD_TO_DEG) - 90.0F;
            dragon.setYRot(yaw);
            dragon.yRotA = yaw;
        }
    }

    /**
     * Ground movement: existing velocity is scaled by 0.45, then a push toward the target and a
     * sideways push are added. Vertical speed is capped at 0.02 so the dragon stays low. Speed is
     * 0.10, 0.12 or 0.14 by phase beyond 14 blocks, and 0.06, 0.07 or 0.08 within 14 blocks.
     */
    private void keepGroundPressureOnTarget(EnderDragon dragon, LivingEntity target) {
        Vec3 toTarget = target.position().subtract(dragon.position());
        Vec3 horizontal = new Vec3(toTarget.x, 0.0, toTarget.z);
        if (horizontal.lengthSqr() > 0.0001) {
            Vec3 direction = horizontal.normalize();
            double speed = dragon.distanceTo(target) > 14.0
                    ? (currentPhase == 3 ? 0.14 : (currentPhase == 2 ? 0.12 : 0.10))
                    : (currentPhase == 3 ? 0.08 : (currentPhase == 2 ? 0.07 : 0.06));
            // The sideways push is 45% of the speed, and its side flips each time tickCount / 16
            // changes parity, offset by attackCycle. Example: in phase two beyond 14 blocks, speed
            // 0.12 gives a lateral of ±0.054 that swaps sides every 16 ticks.
            Vec3 lateral = rightVector(direction).scale(((attackCycle + dragon.tickCount / 16) & 1) == 0 ? speed * 0.45 : -speed * 0.45);
            Vec3 movement = dragon.getDeltaMovement().scale(0.45).add(direction.scale(speed)).add(lateral);
            dragon.setDeltaMovement(movement.x, Math.min(0.02, dragon.getDeltaMovement().y * 0.25), movement.z);
        } else {
            // With the target directly above or below, only damping applies, so the dragon stops
            // sliding instead of pushing in an undefined direction.
            dragon.setDeltaMovement(dragon.getDeltaMovement().x * 0.45, Math.min(0.02, dragon.getDeltaMovement().y * 0.25), dragon.getDeltaMovement().z * 0.45);
        }
        // Unlike the flying version, the yaw is set even when toTarget is zero-length, and
        // atan2(0, 0) then gives a yaw of -90.
        float yaw = (float) (Mth.atan2(toTarget.z, toTarget.x) * Mth.RAD_TO_DEG) - 90.0F;
        dragon.setYRot(yaw);
        dragon.yRotA = yaw;
    }

    /**
     * Sets introPlayed first, so a later call cannot replay the intro. The duration is the title's
     * estimated length plus 18 ticks of padding. The dragon is stopped, any running attack is
     * dropped, EpicFightCompat.setDragonNeutralized is called and the title is sent to players
     * within CINEMATIC_RANGE.
     */
    private void startIntro(ServerLevel level, EnderDragon dragon) {
        introPlayed = true;
        introTicks = BossCinematics.estimateTitleDuration("LAST OF HER KIND", "THE ENDER DRAGON") + 18;
        introAnchor = dragon.position();
        currentAttack = null;
        attackTick = 0;
        queuedAttacks.clear();
        dragon.setDeltaMovement(Vec3.ZERO);
        EpicFightCompat.setDragonNeutralized(dragon);
        BossCinematics.sendTitle(level, dragon, CINEMATIC_RANGE, "LAST OF HER KIND", "THE ENDER DRAGON");
    }

    /**
     * Pins the dragon to its start position with a bob of ±0.2 blocks, and emits red and end-rod
     * particles around its body each intro tick.
     */
    private void tickIntro(ServerLevel level, EnderDragon dragon) {
        freezeDragon(dragon, introAnchor.add(0.0, Math.sin(dragon.tickCount * 0.08) * 0.2, 0.0));
        emitTelegraphBurst(level, center(dragon), 4, 0.2);
        level.sendParticles(ParticleTypes.END_ROD, center(dragon).x, center(dragon).y, center(dragon).z, 6, 0.4, 0.5, 0.4, 0.02);
    }

    /**
     * Transitions last 76 ticks into phase two and 88 into phase three. The dragon hovers 16
     * blocks above the arena centre. Any running attack and the rest of the plan are dropped, so
     * the new phase starts from a fresh plan. The growl has a lower pitch, 0.70 instead of 0.82,
     * when entering phase three.
     */
    private void enterPhaseTransition(ServerLevel level, EnderDragon dragon, int newPhase) {
        pendingPhase = newPhase;
        transitionTicks = newPhase == 2 ? 76 : 88;
        currentAttack = null;
        attackTick = 0;
        queuedAttacks.clear();
        storedPosition = arenaCenter(dragon).add(0.0, 16.0, 0.0);
        storedDirection = Vec3.ZERO;
        EpicFightCompat.setDragonNeutralized(dragon);
        level.playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.5F, newPhase == 3 ? 0.70F : 0.82F);
        level.sendParticles(ParticleTypes.FLASH, dragon.getX(), dragon.getY() + 4.0, dragon.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        BossCinematics.sendTitle(level, dragon, CINEMATIC_RANGE, newPhase == 2 ? "PHASE II" : "PHASE III", "THE ENDER DRAGON");
    }

    /**
     * Per-tick transition visuals and crystal upkeep. The dragon bobs ±0.35 blocks at the hover
     * point, and a red ring around the arena centre has radius 8.5 going into phase two or 10
     * going into phase three. Up to pendingPhase + 1 nearby crystals beam at the dragon, for
     * example 3 crystals going into phase two.
     */
    private void tickTransition(ServerLevel level, EnderDragon dragon, LivingEntity target) {
        freezeDragon(dragon, storedPosition.add(0.0, Math.sin((transitionTicks + dragon.tickCount) * 0.08) * 0.35, 0.0));
        emitTelegraphBurst(level, center(dragon), 8, 0.5);
        emitTelegraphCircle(level, arenaCenter(dragon), 7.0 + (pendingPhase == 3 ? 3.0 : 1.5), 28);

        List<EndCrystal> crystals = nearbyCrystals(level, dragon);
        for (EndCrystal crystal : selectCrystals(crystals, Math.min(crystals.size(), pendingPhase + 1))) {
            crystal.setBeamTarget(BlockPos.containing(center(dragon)));
            emitTelegraphLine(level, crystal.position().add(0.0, 1.0, 0.0), center(dragon), 10);
        }

        level.sendParticles(ParticleTypes.END_ROD, center(dragon).x, center(dragon).y, center(dragon).z, 10, 0.6, 0.6, 0.6, 0.03);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, center(dragon).x, center(dragon).y, center(dragon).z, 4, 0.3, 0.3, 0.3, 0.01);

        // This check runs before the countdown is decremented, so it fires once, with 32 ticks
        // left. Example: 0 crystals nearby means 2 are spawned, 1 means 1, and 2 or more means
        // none.
        if (transitionTicks == 32) {
            int missing = Math.max(0, 2 - crystals.size());
            if (missing > 0) {
                spawnRegeneratedCrystals(level, dragon, missing);
            }
        }
    }

    /**
     * Rebuilds the plan only when the queue is empty. If even a rebuild yields nothing, a fixed
     * phase-specific fallback runs; that fallback bypasses queueAttack's rules and does not update
     * lastTheme. Taking from the queue sets lastTheme, which the next rebuild uses to keep the
     * theme from repeating.
     */
    private DragonAttackPattern pickNextAttack(ServerLevel level, EnderDragon dragon, LivingEntity target) {
        if (queuedAttacks.isEmpty()) {
            buildAttackPlan(level, dragon, target);
        }

        if (queuedAttacks.isEmpty()) {
            return currentPhase == 3 ? DragonAttackPattern.GODFALL_DESCENT : (currentPhase == 2 ? DragonAttackPattern.CROSS_DIVE : DragonAttackPattern.DIVE_BOMB);
        }

        DragonAttackPattern chosen = queuedAttacks.remove(0);
        lastTheme = chosen.theme();
        return chosen;
    }

    /**
     * Builds a fresh plan. A missing target counts as 40 blocks away. The regen rite is offered
     * first when fewer than 2 crystals remain, or fewer than 3 in phase three, but queueAttack can
     * still refuse it like any other pattern.
     */
    private void buildAttackPlan(ServerLevel level, EnderDragon dragon, LivingEntity target) {
        queuedAttacks.clear();
        int crystalCount = nearbyCrystals(level, dragon).size();
        double distance = target == null ? 40.0 : dragon.distanceTo(target);
        boolean groundPhase = EpicFightCompat.isDragonGroundPhase(dragon);

        if (crystalCount < (currentPhase == 3 ? 3 : 2)) {
            queueAttack(crystalCount, DragonAttackPattern.CRYSTAL_REGEN_RITE);
        }

        buildAdaptiveDragonPlan(crystalCount, distance, groundPhase);
        // If ground mode finds nothing suitable, the aerial pool is tried instead, so the dragon
        // still gets a plan.
        if (queuedAttacks.isEmpty() && groundPhase) {
            buildAdaptiveDragonPlan(crystalCount, distance, false);
        }
    }

    /**
     * Adds at most one pattern from the spotlight pool for the first theme that can place one,
     * then tries each theme in the preference list once against the full unlocked pool, then adds
     * one wildcard of any theme. With the rite that is at most seven entries, fewer when
     * queueAttack refuses candidates.
     */
    private void buildAdaptiveDragonPlan(int crystalCount, double distance, boolean groundPhase) {
        // An empty unlocked pool means the spotlight pool, which is built from the same pattern
        // lists with the same ground filter, is empty too, so nothing can be queued.
        List<DragonAttackPattern> unlockedPool = unlockedDragonPatterns(groundPhase);
        if (unlockedPool.isEmpty()) {
            return;
        }

        // Spotlight patterns are put ahead of the rest, so a plan tends to open with patterns
        // added in the current or most recent phases.
        List<DragonAttackPattern> spotlightPool = currentPhaseSpotlightPatterns(groundPhase);
        List<DragonAttackPattern.AttackTheme> themes = preferredDragonThemes(distance, groundPhase, crystalCount);
        if (!spotlightPool.isEmpty()) {
            for (DragonAttackPattern.AttackTheme theme : themes) {
                if (queueNextDragonPatternFromPool(spotlightPool, crystalCount, theme, distance, groundPhase)) {
                    break;
                }
            }
        }

        // The preference list can repeat a theme, which gives that theme a second chance to place
        // a different pattern.
        for (DragonAttackPattern.AttackTheme theme : themes) {
            queueNextDragonPatternFromPool(unlockedPool, crystalCount, theme, distance, groundPhase);
        }
        queueDragonWildcardFromPool(unlockedPool, crystalCount, distance, groundPhase);
    }

    /**
     * All patterns unlocked up to the current phase, keeping only those whose groundOnly flag
     * matches the requested mode.
     */
    private List<DragonAttackPattern> unlockedDragonPatterns(boolean groundPhase) {
        List<DragonAttackPattern> unlocked = new ArrayList<>(DragonAttackPattern.phaseOnePatterns());
        if (currentPhase >= 2) {
            unlocked.addAll(DragonAttackPattern.phaseTwoAdditions());
        }
        if (currentPhase >= 3) {
            unlocked.addAll(DragonAttackPattern.phaseThreeAdditions());
        }
        unlocked.removeIf(pattern -> pattern.groundOnly() != groundPhase);
        return unlocked;
    }

    /**
     * Phase three lists its own additions before phase two's, phase two lists only its own, and
     * phase one uses the base list. Earlier phases' patterns are left out in phases two and three.
     */
    private List<DragonAttackPattern> currentPhaseSpotlightPatterns(boolean groundPhase) {
        List<DragonAttackPattern> spotlight = new ArrayList<>();
        if (currentPhase >= 3) {
            spotlight.addAll(DragonAttackPattern.phaseThreeAdditions());
        }
        if (currentPhase >= 2) {
            spotlight.addAll(DragonAttackPattern.phaseTwoAdditions());
        }
        if (currentPhase == 1) {
            spotlight.addAll(DragonAttackPattern.phaseOnePatterns());
        }
        spotlight.removeIf(pattern -> pattern.groundOnly() != groundPhase);
        return spotlight;
    }

    /**
     * Each list holds four entries in order of preference. Ground mode ignores distance and only
     * checks whether crystals exist. In the air, beyond 42 blocks favours crystal or breath
     * attacks, 18 to 42 blocks starts with breath, and 18 blocks or less starts with brutality.
     */
    private List<DragonAttackPattern.AttackTheme> preferredDragonThemes(double distance, boolean groundPhase, int crystalCount) {
        if (groundPhase) {
            return crystalCount > 0
                    ? List.of(DragonAttackPattern.AttackTheme.BRUTALITY, DragonAttackPattern.AttackTheme.BREATH, DragonAttackPattern.AttackTheme.CRYSTAL, DragonAttackPattern.AttackTheme.BRUTALITY)
                    : List.of(DragonAttackPattern.AttackTheme.BRUTALITY, DragonAttackPattern.AttackTheme.BREATH, DragonAttackPattern.AttackTheme.BRUTALITY, DragonAttackPattern.AttackTheme.BREATH);
        }

        if (distance > 42.0) {
            return crystalCount > 0
                    ? List.of(DragonAttackPattern.AttackTheme.CRYSTAL, DragonAttackPattern.AttackTheme.BREATH, DragonAttackPattern.AttackTheme.AERIAL, DragonAttackPattern.AttackTheme.BREATH)
                    : List.of(DragonAttackPattern.AttackTheme.BREATH, DragonAttackPattern.AttackTheme.AERIAL, DragonAttackPattern.AttackTheme.BREATH, DragonAttackPattern.AttackTheme.CRYSTAL);
        }

        if (distance > 18.0) {
            return List.of(DragonAttackPattern.AttackTheme.BREATH, DragonAttackPattern.AttackTheme.CRYSTAL, DragonAttackPattern.AttackTheme.AERIAL, DragonAttackPattern.AttackTheme.BRUTALITY);
        }

        return List.of(DragonAttackPattern.AttackTheme.BRUTALITY, DragonAttackPattern.AttackTheme.BREATH, DragonAttackPattern.AttackTheme.CRYSTAL, DragonAttackPattern.AttackTheme.AERIAL);
    }

    /**
     * Walks the pool once, starting at attackCycle mod pool size, and queues the first pattern
     * that matches the theme, suits the distance and passes queueAttack. Example: a pool of 5 with
     * attackCycle 7 starts at index 2. Each success raises attackCycle, so the next call starts
     * one slot later.
     */
    private boolean queueNextDragonPatternFromPool(List<DragonAttackPattern> pool, int crystalCount, DragonAttackPattern.AttackTheme theme, double distance, boolean groundPhase) {
        if (pool.isEmpty()) {
            return false;
        }

        for (int i = 0; i < pool.size(); i++) {
            DragonAttackPattern candidate = pool.get((attackCycle + i) % pool.size());
            if (candidate.theme() == theme && isDragonPatternSuitable(candidate, distance, groundPhase) && queueAttack(crystalCount, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same walk as the themed version, but any theme qualifies. The plan builder uses it for the
     * final wildcard entry.
     */
    private boolean queueDragonWildcardFromPool(List<DragonAttackPattern> pool, int crystalCount, double distance, boolean groundPhase) {
        if (pool.isEmpty()) {
            return false;
        }

        for (int i = 0; i < pool.size(); i++) {
            DragonAttackPattern candidate = pool.get((attackCycle + i) % pool.size());
            if (isDragonPatternSuitable(candidate, distance, groundPhase) && queueAttack(crystalCount, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In ground mode any ground pattern suits. In the air, brutality needs 28 blocks or less,
     * aerial needs at least 8, and crystal needs at least 10 unless the pattern does not need a
     * crystal anchor. Breath suits any distance.
     */
    private boolean isDragonPatternSuitable(DragonAttackPattern pattern, double distance, boolean groundPhase) {
        if (pattern.groundOnly() != groundPhase) {
            return false;
        }
        if (groundPhase) {
            return true;
        }

        return switch (pattern.theme()) {
            case BRUTALITY -> distance <= 28.0;
            case AERIAL -> distance >= 8.0;
            case CRYSTAL -> distance >= 10.0 || !pattern.requiresCrystalAnchor();
            case BREATH -> true;
        };
    }

    private void buildPhaseOnePlan(int crystalCount, double distance) {
        if (distance > 42.0) {
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_LANCE,
                    DragonAttackPattern.FIREBALL_BURST,
                    DragonAttackPattern.BREATH_STRAFE,
                    DragonAttackPattern.CINDER_VEIL);
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_SWEEP,
                    DragonAttackPattern.DIVE_BOMB,
                    DragonAttackPattern.PERCHING_BLAST,
                    DragonAttackPattern.EMBER_SURGE);
            queueRotating(crystalCount,
                    DragonAttackPattern.CLAW_DASH,
                    DragonAttackPattern.CRYSTAL_TOSS,
                    DragonAttackPattern.FIREBALL_STRAFE,
                    DragonAttackPattern.MAW_BREATH);
            return;
        }

        if (distance > 18.0) {
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_CHANNEL,
                    DragonAttackPattern.MAW_BREATH,
                    DragonAttackPattern.SHADOW_FEINT,
                    DragonAttackPattern.FIREBALL_BURST);
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_PRISON,
                    DragonAttackPattern.STARFALL,
                    DragonAttackPattern.CINDER_VEIL,
                    DragonAttackPattern.SOUL_SCORCH);
            queueRotating(crystalCount,
                    DragonAttackPattern.CLAW_DASH,
                    DragonAttackPattern.CRYSTAL_RING,
                    DragonAttackPattern.FIREBALL_STRAFE,
                    DragonAttackPattern.DIVE_BOMB);
            return;
        }

        queueRotating(crystalCount,
                DragonAttackPattern.WING_CLEAVE,
                DragonAttackPattern.TAIL_WHIP,
                DragonAttackPattern.CLAW_DASH,
                DragonAttackPattern.SOUL_SCORCH);
        queueRotating(crystalCount,
                DragonAttackPattern.CRYSTAL_PRISON,
                DragonAttackPattern.CRYSTAL_TOSS,
                DragonAttackPattern.EMBER_SURGE,
                DragonAttackPattern.DIVE_BOMB);
        queueRotating(crystalCount,
                DragonAttackPattern.BREATH_STRAFE,
                DragonAttackPattern.CRYSTAL_RING,
                DragonAttackPattern.MAW_BREATH,
                DragonAttackPattern.VOID_GLIDE);
    }

    private void buildPhaseTwoPlan(int crystalCount, double distance) {
        if (distance > 48.0) {
            queueRotating(crystalCount,
                    DragonAttackPattern.OVERCHARGED_LANCES,
                    DragonAttackPattern.FIREBALL_NET,
                    DragonAttackPattern.SKY_RUIN,
                    DragonAttackPattern.BREATH_DELUGE);
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_LANCE,
                    DragonAttackPattern.INFERNO_SPIRAL,
                    DragonAttackPattern.FIREBALL_BOMBARD,
                    DragonAttackPattern.DRAGON_FIREBALL);
            queueRotating(crystalCount,
                    DragonAttackPattern.SHATTERSTORM,
                    DragonAttackPattern.RIFT_BREATH,
                    DragonAttackPattern.MIASMA_CURRENT,
                    DragonAttackPattern.COMET_ARC);
            return;
        }

        if (distance > 16.0) {
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_MINEFIELD,
                    DragonAttackPattern.INFERNO_SPIRAL,
                    DragonAttackPattern.CROSS_DIVE,
                    DragonAttackPattern.VOID_PINION);
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_CHANNEL,
                    DragonAttackPattern.HUNTER_BARRAGE,
                    DragonAttackPattern.FIREBALL_NET,
                    DragonAttackPattern.SOUL_PILLARS);
            queueRotating(crystalCount,
                    DragonAttackPattern.COMET_ARC,
                    DragonAttackPattern.CRYSTAL_PRISON,
                    DragonAttackPattern.BREATH_DELUGE,
                    DragonAttackPattern.FIREBALL_BOMBARD);
            return;
        }

        queueRotating(crystalCount,
                DragonAttackPattern.VOID_PINION,
                DragonAttackPattern.ARENA_SWEEP,
                DragonAttackPattern.CROSS_DIVE,
                DragonAttackPattern.SOUL_PILLARS);
        queueRotating(crystalCount,
                DragonAttackPattern.CRYSTAL_PRISON,
                DragonAttackPattern.COMET_ARC,
                DragonAttackPattern.MIASMA_CURRENT,
                DragonAttackPattern.RIFT_BREATH);
        queueRotating(crystalCount,
                DragonAttackPattern.WING_CLEAVE,
                DragonAttackPattern.OVERCHARGED_LANCES,
                DragonAttackPattern.SHADOW_FEINT,
                DragonAttackPattern.FIREBALL_NET);
    }

    private void buildPhaseThreePlan(int crystalCount, double distance) {
        if (distance > 50.0) {
            queueRotating(crystalCount,
                    DragonAttackPattern.APOCALYPSE_CHANNEL,
                    DragonAttackPattern.FIREBALL_SUPERNOVA,
                    DragonAttackPattern.SKY_SHATTER,
                    DragonAttackPattern.DREAD_INCINERATOR);
            queueRotating(crystalCount,
                    DragonAttackPattern.CRYSTAL_ECLIPSE,
                    DragonAttackPattern.BLACKFLAME_TORRENT,
                    DragonAttackPattern.WORLD_CARVER,
                    DragonAttackPattern.ABYSSAL_HALO);
            queueRotating(crystalCount,
                    DragonAttackPattern.CATASTROPHIC_TOSS,
                    DragonAttackPattern.HUNTER_BARRAGE,
                    DragonAttackPattern.SOULFLAME_WALL,
                    DragonAttackPattern.NIGHTFALL_METEORS);
            return;
        }

        if (distance > 16.0) {
            queueRotating(crystalCount,
                    DragonAttackPattern.VOID_MAELSTROM,
                    DragonAttackPattern.CRYSTAL_ECLIPSE,
                    DragonAttackPattern.WORLD_CARVER,
                    DragonAttackPattern.SOUL_NEBULA);
            queueRotating(crystalCount,
                    DragonAttackPattern.APOCALYPSE_CHANNEL,
                    DragonAttackPattern.OBLIVION_PYLONS,
                    DragonAttackPattern.EXECUTION_DIVE,
                    DragonAttackPattern.DREAD_INCINERATOR);
            queueRotating(crystalCount,
                    DragonAttackPattern.LAST_PERCH,
                    DragonAttackPattern.CATASTROPHIC_TOSS,
                    DragonAttackPattern.HUNGER_SPIRAL,
                    DragonAttackPattern.FIREBALL_SUPERNOVA);
            return;
        }

        queueRotating(crystalCount,
                DragonAttackPattern.RUIN_NOVA,
                DragonAttackPattern.EXECUTION_DIVE,
                DragonAttackPattern.TWIN_PASS,
                DragonAttackPattern.BLACKFLAME_TORRENT);
        queueRotating(crystalCount,
                DragonAttackPattern.CRYSTAL_ECLIPSE,
                DragonAttackPattern.OBLIVION_PYLONS,
                DragonAttackPattern.SOULFLAME_WALL,
                DragonAttackPattern.CATASTROPHIC_TOSS);
        queueRotating(crystalCount,
                DragonAttackPattern.LAST_PERCH,
                DragonAttackPattern.VOID_MAELSTROM,
                DragonAttackPattern.WING_CLEAVE,
                DragonAttackPattern.ABYSSAL_HALO);
    }

    private void buildPhaseOneGroundPlan(int crystalCount, double distance) {
        if (distance > 16.0) {
            queueRotating(crystalCount, DragonAttackPattern.RAVAGE_HEELDROP, DragonAttackPattern.GROUND_CLEAVE, DragonAttackPattern.WING_GUST);
            queueRotating(crystalCount, DragonAttackPattern.TALON_REND, DragonAttackPattern.EARTHSHIVER_STOMP, DragonAttackPattern.SCYTHE_TAIL);
            return;
        }

        queueRotating(crystalCount, DragonAttackPattern.GROUND_CLEAVE, DragonAttackPattern.TALON_REND, DragonAttackPattern.WING_GUST);
        queueRotating(crystalCount, DragonAttackPattern.EARTHSHIVER_STOMP, DragonAttackPattern.SCYTHE_TAIL, DragonAttackPattern.RAVAGE_HEELDROP);
    }

    private void buildPhaseTwoGroundPlan(int crystalCount, double distance) {
        if (distance > 18.0) {
            queueRotating(crystalCount, DragonAttackPattern.RUINOUS_POUNCE, DragonAttackPattern.CRYSTAL_CHARGE, DragonAttackPattern.BREATH_GEYSERS);
            queueRotating(crystalCount, DragonAttackPattern.SPIKE_TRENCH, DragonAttackPattern.TWIN_TALON_RUSH, DragonAttackPattern.SHOCKWAVE_CHAIN);
            return;
        }

        queueRotating(crystalCount, DragonAttackPattern.SHOCKWAVE_CHAIN, DragonAttackPattern.TWIN_TALON_RUSH, DragonAttackPattern.RUINOUS_POUNCE);
        queueRotating(crystalCount, DragonAttackPattern.BREATH_GEYSERS, DragonAttackPattern.CRYSTAL_CHARGE, DragonAttackPattern.SPIKE_TRENCH);
    }

    private void buildPhaseThreeGroundPlan(int crystalCount, double distance) {
        if (distance > 18.0) {
            queueRotating(crystalCount, DragonAttackPattern.CATACLYSMIC_RUSH, DragonAttackPattern.CRYSTAL_FISSURE, DragonAttackPattern.SOVEREIGN_STOMP);
            queueRotating(crystalCount, DragonAttackPattern.CROWN_BREAKER, DragonAttackPattern.OBLIVION_QUAKE, DragonAttackPattern.ASHEN_GLAIVE);
            return;
        }

        queueRotating(crystalCount, DragonAttackPattern.CROWN_BREAKER, DragonAttackPattern.ASHEN_GLAIVE, DragonAttackPattern.OBLIVION_QUAKE);
        queueRotating(crystalCount, DragonAttackPattern.SOVEREIGN_STOMP, DragonAttackPattern.CRYSTAL_FISSURE, DragonAttackPattern.CATACLYSMIC_RUSH);
    }

    /**
     * Tries options in turn, starting at attackCycle mod the option count, and stops after the
     * first one queueAttack accepts. Example: 4 options with attackCycle 6 try indices 2, 3, 0, 1.
     */
    private void queueRotating(int crystalCount, DragonAttackPattern... options) {
        if (options.length == 0) {
            return;
        }

        for (int i = 0; i < options.length; i++) {
            DragonAttackPattern candidate = options[(attackCycle + i) % options.length];
            if (queueAttack(crystalCount, candidate)) {
                return;
            }
        }
    }

    /**
     * The single gate for entering the queue. A pattern is refused if it is null, already queued,
     * the attack that just finished, locked for this phase, or needs a crystal anchor while none
     * exist. It is also refused as the first entry of a plan when it shares lastTheme. A success
     * also raises attackCycle.
     */
    private boolean queueAttack(int crystalCount, DragonAttackPattern pattern) {
        if (pattern == null || queuedAttacks.contains(pattern) || pattern == lastAttack) {
            return false;
        }
        if (pattern.unlockPhase() > currentPhase) {
            return false;
        }
        if (pattern.requiresCrystalAnchor() && crystalCount <= 0) {
            return false;
        }
        if (lastTheme == pattern.theme() && queuedAttacks.isEmpty()) {
            return false;
        }

        queuedAttacks.add(pattern);
        attackCycle++;
        return true;
    }

    /**
     * Captures the target position, or the arena centre without a target, and a flat heading at
     * the moment the attack starts. The cooldown is set to zero here; finishAttack sets the real
     * value. The growl pitch varies between 0.88 and 0.96.
     */
    private void startAttack(EnderDragon dragon, LivingEntity target, DragonAttackPattern pattern) {
        currentAttack = pattern;
        attackTick = 0;
        attackCooldown = 0;
        storedPosition = target != null ? target.position() : arenaCenter(dragon);
        storedDirection = flatDirection(dragon, target);
        dragon.level().playSound(null, dragon.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.1F, 0.88F + dragon.getRandom().nextFloat() * 0.08F);
    }

    /**
     * Records the finished attack so the next plan skips it. When the plan is empty, the pattern's
     * random cooldown is cut by 8 ticks per phase above one and floored at 16. Example: 50 in
     * phase three gives 50 - 16 = 34, while 20 gives 4 and is raised to 16. When more attacks are
     * queued, a short bridge cooldown is used instead, chaining them into a combo.
     */
    private void finishAttack(ServerLevel level, EnderDragon dragon) {
        lastAttack = currentAttack;
        int baseCooldown = currentAttack.randomCooldown(dragon.getRandom()) - (currentPhase - 1) * 8;
        attackCooldown = queuedAttacks.isEmpty() ? Math.max(16, baseCooldown) : comboBridgeCooldown(currentAttack);
        currentAttack = null;
        attackTick = 0;
        storedDirection = Vec3.ZERO;
        storedPosition = Vec3.ZERO;
        clearCrystalBeams(level, dragon);
    }

    /**
     * Gap in ticks between chained attacks, by the theme of the one that just ended. It shrinks
     * with phase, for example crystal attacks wait 18, 14, then 10 ticks.
     */
    private int comboBridgeCooldown(DragonAttackPattern pattern) {
        return switch (pattern.theme()) {
            case BRUTALITY -> currentPhase == 3 ? 8 : (currentPhase == 2 ? 12 : 15);
            case AERIAL -> currentPhase == 3 ? 8 : (currentPhase == 2 ? 12 : 16);
            case CRYSTAL -> currentPhase == 3 ? 10 : (currentPhase == 2 ? 14 : 18);
            case BREATH -> currentPhase == 3 ? 9 : (currentPhase == 2 ? 13 : 17);
        };
    }

    /**
     * Plays the shared telegraph and then dispatches to the pattern's routine. Most patterns reuse
     * a parameterised family routine. phaseBonus() adds 0, 1 or 2 for phases one to three, so
     * counts like 2 + phaseBonus() give 2, 3 or 4.
     */
    private void executeAttack(ServerLevel level, EnderDragon dragon, LivingEntity target, DragonAttackPattern attack, int tick) {
        telegraphAttack(level, dragon, target, attack, tick);

        switch (attack) {
            case CRYSTAL_LANCE -> crystalLanceFamily(level, dragon, target, tick, 2, 2, false);
            case CRYSTAL_RING -> crystalPulseFamily(level, dragon, target, tick, 2, 2, false, false);
            case CRYSTAL_SWEEP -> crystalSweep(level, dragon, target, tick);
            case CRYSTAL_PRISON -> crystalPrisonFamily(level, dragon, target, tick, 6, false);
            case CRYSTAL_CHANNEL -> crystalChannelFamily(level, dragon, target, tick, 2, false);
            case CRYSTAL_REGEN_RITE -> crystalRegenRite(level, dragon, tick);
            case CRYSTAL_TOSS -> crystalTossFamily(level, dragon, target, tick, 2, 1 + phaseBonus(), false, false);
            case WING_CLEAVE -> wingCombo(level, dragon, target, tick, 2 + phaseBonus(), false);
            case TAIL_WHIP -> tailWhip(level, dragon, tick, 1 + phaseBonus(), false);
            case DIVE_BOMB -> divePassFamily(level, dragon, target, tick, 1, 0.0, false, false);
            case BREATH_STRAFE -> breathVolleyFamily(level, dragon, target, tick, 3 + phaseBonus(), true, false, false);
            case DRAGON_FIREBALL -> breathVolleyFamily(level, dragon, target, tick, 2 + currentPhase, false, false, false);
            case VOID_GLIDE -> glideAssaultFamily(level, dragon, target, tick, false, false);
            case CLAW_DASH -> wingCombo(level, dragon, target, tick, 1 + phaseBonus(), true);
            case SHADOW_FEINT -> glideAssaultFamily(level, dragon, target, tick, true, false);
            case PERCHING_BLAST -> perchingBlastFamily(level, dragon, target, tick, 2 + phaseBonus(), false);
            case STARFALL -> skyfallFamily(level, dragon, target, tick, 2 + phaseBonus(), false);
            case CINDER_VEIL -> breathCurtain(level, dragon, target, tick, 3, 5.5, false);
            case EMBER_SURGE -> emberSurge(level, dragon, target, tick, false);
            case MAW_BREATH -> breathBeamPattern(level, dragon, target, tick, 2, false, false);
            case FIREBALL_BURST -> fireballBurst(level, dragon, target, tick, 4 + phaseBonus(), 20.0, false);
            case FIREBALL_STRAFE -> fireballStrafe(level, dragon, target, tick, 3 + phaseBonus());
            case SOUL_SCORCH -> breathBeamPattern(level, dragon, target, tick, 2, true, false);
            case GROUND_CLEAVE -> groundCleave(level, dragon, target, tick, 2, false);
            case EARTHSHIVER_STOMP -> earthshiverStomp(level, dragon, target, tick, 2, false);
            case WING_GUST -> wingGust(level, dragon, target, tick, false);
            case TALON_REND -> talonRend(level, dragon, target, tick, 2, false);
            case SCYTHE_TAIL -> scytheTail(level, dragon, target, tick, false);
            case RAVAGE_HEELDROP -> ravageHeeldrop(level, dragon, target, tick, false);
            case OVERCHARGED_LANCES -> crystalLanceFamily(level, dragon, target, tick, 3, 3, true);
            case CRYSTAL_MINEFIELD -> crystalPrisonFamily(level, dragon, target, tick, 8, true);
            case SHATTERSTORM -> crystalPulseFamily(level, dragon, target, tick, 3, 3, true, false);
            case RIFT_BREATH -> riftBreath(level, dragon, target, tick, 2 + phaseBonus(), false);
            case CROSS_DIVE -> divePassFamily(level, dragon, target, tick, 2, 3.5, true, false);
            case HUNTER_BARRAGE -> breathVolleyFamily(level, dragon, target, tick, 4 + phaseBonus(), false, true, false);
            case COMET_ARC -> crystalTossFamily(level, dragon, target, tick, 2, 2 + phaseBonus(), true, true);
            case VOID_PINION -> wingCombo(level, dragon, target, tick, 3 + phaseBonus(), true);
            case ARENA_SWEEP -> arenaSweep(level, dragon, target, tick, 2 + phaseBonus());
            case SKY_RUIN -> skyfallFamily(level, dragon, target, tick, 3 + phaseBonus(), true);
            case MIASMA_CURRENT -> breathCurtain(level, dragon, target, tick, 4, 7.0, true);
            case INFERNO_SPIRAL -> breathSpiral(level, dragon, target, tick, 4 + phaseBonus(), false);
            case BREATH_DELUGE -> breathRain(level, dragon, target, tick, 3 + phaseBonus(), false);
            case FIREBALL_NET -> fireballNet(level, dragon, target, tick, 3 + phaseBonus());
            case FIREBALL_BOMBARD -> fireballBombard(level, dragon, target, tick, 3 + phaseBonus());
            case SOUL_PILLARS -> soulPillars(level, dragon, target, tick);
            case RUINOUS_POUNCE -> ruinousPounce(level, dragon, target, tick);
            case SPIKE_TRENCH -> spikeTrench(level, dragon, target, tick, false);
            case SHOCKWAVE_CHAIN -> earthshiverStomp(level, dragon, target, tick, 3, true);
            case BREATH_GEYSERS -> breathGeysers(level, dragon, target, tick, false);
            case CRYSTAL_CHARGE -> crystalCharge(level, dragon, target, tick, false);
            case TWIN_TALON_RUSH -> twinTalonRush(level, dragon, target, tick, false);
            case APOCALYPSE_CHANNEL -> crystalChannelFamily(level, dragon, target, tick, 4, true);
            case OBLIVION_PYLONS -> oblivionPylons(level, dragon, target, tick);
            case CATASTROPHIC_TOSS -> crystalTossFamily(level, dragon, target, tick, 3, 2 + phaseBonus(), true, false);
            case CRYSTAL_ECLIPSE -> crystalPulseFamily(level, dragon, target, tick, 4, 4, true, true);
            case WORLD_CARVER -> divePassFamily(level, dragon, target, tick, 1, 0.0, true, true);
            case EXECUTION_DIVE -> divePassFamily(level, dragon, target, tick, 3, 2.0, true, false);
            case RUIN_NOVA -> tailWhip(level, dragon, tick, 2 + phaseBonus(), true);
            case HUNGER_SPIRAL -> breathVolleyFamily(level, dragon, target, tick, 5 + phaseBonus(), false, true, true);
            case VOID_MAELSTROM -> voidMaelstrom(level, dragon, target, tick, true);
            case NIGHTFALL_METEORS -> skyfallFamily(level, dragon, target, tick, 4 + phaseBonus(), true);
            case TWIN_PASS -> divePassFamily(level, dragon, target, tick, 2, 5.0, false, true);
            case SOUL_SEAR -> riftBreath(level, dragon, target, tick, 3 + phaseBonus(), true);
            case ABYSSAL_HALO -> breathHalo(level, dragon, target, tick, 3 + phaseBonus());
            case DREAD_INCINERATOR -> breathBeamPattern(level, dragon, target, tick, 3 + phaseBonus(), false, true);
            case FIREBALL_SUPERNOVA -> fireballSupernova(level, dragon, target, tick);
            case SOULFLAME_WALL -> soulflameWall(level, dragon, target, tick);
            case SOUL_NEBULA -> soulNebula(level, dragon, target, tick);
            case BLACKFLAME_TORRENT -> breathBeamPattern(level, dragon, target, tick, 4 + phaseBonus(), true, true);
            case SKY_SHATTER -> skyShatter(level, dragon, target, tick);
            case LAST_PERCH -> perchingBlastFamily(level, dragon, target, tick, 4, true);
            case GODFALL_DESCENT -> godfallDescent(level, dragon, target, tick);
            case CROWN_BREAKER -> crownBreaker(level, dragon, target, tick);
            case OBLIVION_QUAKE -> earthshiverStomp(level, dragon, target, tick, 4, true);
            case ASHEN_GLAIVE -> ashenGlaive(level, dragon, target, tick);
            case SOVEREIGN_STOMP -> sovereignStomp(level, dragon, target, tick);
            case CRYSTAL_FISSURE -> crystalCharge(level, dragon, target, tick, true);
            case CATACLYSMIC_RUSH -> twinTalonRush(level, dragon, target, tick, true);
        }
    }

    /**
     * Only the first 13 ticks of each attack, ticks 0 to 12, are telegraphed. The burst around the
     * dragon grows from 4 to 16 particles over that time. The shape depends on the theme: a cone
     * for brutality, a drop line and widening circle for aerial, crystal beams for crystal, and a
     * head-to-target line for breath.
     */
    private void telegraphAttack(ServerLevel level, EnderDragon dragon, LivingEntity target, DragonAttackPattern attack, int tick) {
        if (tick > 12) {
            return;
        }

        Vec3 bossCenter = center(dragon);
        emitTelegraphBurst(level, bossCenter, 4 + tick, 0.4);

        switch (attack.theme()) {
            case BRUTALITY -> emitTelegraphCone(level, dragon, target, 10.0, 70.0);
            case AERIAL -> {
                Vec3 focus = focusPoint(dragon, target);
                emitTelegraphLine(level, bossCenter, focus.add(0.0, 8.0, 0.0), 12);
                emitTelegraphCircle(level, focus, 3.5 + tick * 0.15, 18);
            }
            case CRYSTAL -> {
                Vec3 focus = focusPoint(dragon, target);
                // Telegraph beams use phase + 1 crystals, capped at 4, chosen by the same
                // attackCycle rotation as the attack itself.
                for (EndCrystal crystal : selectCrystals(nearbyCrystals(level, dragon), Math.min(4, currentPhase + 1))) {
                    Vec3 crystalPos = crystal.position().add(0.0, 1.0, 0.0);
                    crystal.setBeamTarget(BlockPos.containing(focus));
                    emitTelegraphLine(level, crystalPos, focus, 10);
                    emitTelegraphCircle(level, crystalPos, 1.5 + tick * 0.08, 12);
                }
            }
            case BREATH -> {
                Vec3 focus = focusPoint(dragon, target);
                emitTelegraphLine(level, headPosition(dragon), focus.add(0.0, 1.0, 0.0), 10);
                emitTelegraphBurst(level, focus.add(0.0, 1.0, 0.0), 3 + tick / 2, 0.2);
                // The soulfire check comes first, so the extra particle layer is soul flames for
                // soulfire attacks and normal flames for fireball attacks. Other breath attacks
                // get no extra layer.
                if (isSoulfireAttack(attack)) {
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, focus.x, focus.y + 1.0, focus.z, 3 + tick / 2, 0.3, 0.3, 0.3, 0.01);
                } else if (isFireballAttack(attack)) {
                    level.sendParticles(ParticleTypes.FLAME, focus.x, focus.y + 1.0, focus.z, 3 + tick / 2, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }
    }

    /**
     * Uses crystalBudget + phaseBonus crystals and does nothing if none exist. Their beams follow
     * the focus every tick. Bursts fire at ticks 16, 24, 32 and so on, with bursts + phaseBonus
     * bursts in total. Example for CRYSTAL_LANCE in phase two: 3 crystals and 3 bursts, each a
     * line strike for 8 + 5 = 13 damage.
     */
    private void crystalLanceFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int bursts, int crystalBudget, boolean lingeringBreath) {
        List<EndCrystal> crystals = selectCrystals(nearbyCrystals(level, dragon), crystalBudget + phaseBonus());
        if (crystals.isEmpty()) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        for (EndCrystal crystal : crystals) {
            crystal.setBeamTarget(BlockPos.containing(focus));
        }

        int interval = 8;
        for (int i = 0; i < bursts + phaseBonus(); i++) {
            if (tick == 16 + i * interval) {
                for (EndCrystal crystal : crystals) {
                    Vec3 origin = crystal.position().add(0.0, 1.0, 0.0);
                    performLineStrike(level, dragon, origin, focus, 10, 1.3 + currentPhase * 0.15, 8.0F + currentPhase * 2.5F, 0.7, true);
                }
                // Each burst also leaves a breath cloud at the focus. Radius and duration rise
                // with phase, for example radius 5 and 120 ticks in phase two.
                if (lingeringBreath) {
                    spawnBreathPool(level, focus, 3.0F + currentPhase, 80 + currentPhase * 20, currentPhase - 1, dragon);
                }
            }
        }
    }

    /**
     * Each pulse, at ticks 18, 26 and so on, hits a sphere of radius 3.6 + phase around every
     * selected crystal. With shard lines it also adds six line strikes 60 degrees apart, each 5.5
     * + phase blocks long. With the centre nova it adds a larger strike at the focus.
     */
    private void crystalPulseFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int pulses, int crystalBudget, boolean shardLines, boolean centerNova) {
        List<EndCrystal> crystals = selectCrystals(nearbyCrystals(level, dragon), crystalBudget + phaseBonus());
        if (crystals.isEmpty()) {
            return;
        }

        for (int i = 0; i < pulses; i++) {
            if (tick == 18 + i * 8) {
                for (EndCrystal crystal : crystals) {
                    Vec3 crystalPos = crystal.position().add(0.0, 1.0, 0.0);
                    performRadialStrike(level, dragon, crystalPos, 3.6 + currentPhase, 5.0, 7.0F + currentPhase * 2.0F, 0.6, true);
                    if (shardLines) {
                        for (int spoke = 0; spoke < 6; spoke++) {
                            Vec3 direction = rotateY(new Vec3(0.0, 0.0, 1.0), spoke * (Math.PI / 3.0));
                            performLineStrike(level, dragon, crystalPos, crystalPos.add(direction.scale(5.5 + currentPhase)), 6, 1.0, 6.0F + currentPhase * 1.5F, 0.45, false);
                        }
                    }
                }

                if (centerNova) {
                    Vec3 focus = focusPoint(dragon, target);
                    performRadialStrike(level, dragon, focus, 5.5 + currentPhase, 6.0, 10.0F + currentPhase * 2.5F, 1.0, true);
                }
            }
        }
    }

    /**
     * Sweeps a 14-block line across the focus, perpendicular to the stored heading and 1.2 blocks
     * up. It fires at tick 18 and, from phase two on, again at 28. It uses no crystals.
     */
    private void crystalSweep(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        Vec3 focus = focusPoint(dragon, target);
        Vec3 right = rightVector(storedDirection.lengthSqr() < 0.0001 ? flatDirection(dragon, target) : storedDirection);

        if (tick == 18 || (currentPhase >= 2 && tick == 28)) {
            Vec3 start = focus.add(right.scale(-7.0)).add(0.0, 1.2, 0.0);
            Vec3 end = focus.add(right.scale(7.0)).add(0.0, 1.2, 0.0);
            performLineStrike(level, dragon, start, end, 12, 1.4, 9.0F + currentPhase * 2.0F, 0.65, true);
        }
    }

    /**
     * At tick 18 places nodes + phaseBonus strikes evenly on a 4.5-block ring around the focus.
     * Example: 6 nodes in phase one gives one every 60 degrees. The minefield variant adds a
     * breath cloud on each node and a centre strike of radius 4.6 at tick 28.
     */
    private void crystalPrisonFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int nodes, boolean minefield) {
        Vec3 focus = focusPoint(dragon, target);
        if (tick == 18) {
            int totalNodes = nodes + phaseBonus();
            for (int i = 0; i < totalNodes; i++) {
                double angle = (Math.PI * 2.0 * i) / totalNodes;
                Vec3 point = focus.add(Math.cos(angle) * 4.5, 0.0, Math.sin(angle) * 4.5);
                performRadialStrike(level, dragon, point, 1.8, 4.0, 8.0F + currentPhase * 1.5F, 0.45, true);
                if (minefield) {
                    spawnBreathPool(level, point, 2.3F + currentPhase * 0.4F, 70 + currentPhase * 15, currentPhase - 1, dragon);
                }
            }
        }

        if (minefield && tick == 28) {
            performRadialStrike(level, dragon, focus, 4.6, 4.0, 9.0F + currentPhase * 2.0F, 0.7, true);
        }
    }

    /**
     * Crystals beam at the dragon's head until a volley tick, then swing to that volley's aim
     * point and each fires a dragon fireball. Volleys fire at ticks 16, 24 and so on. The lead
     * grows by 0.35 per volley. The apocalyptic variant uses 3 + phaseBonus crystals and faster
     * fireballs.
     */
    private void crystalChannelFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int volleys, boolean apocalyptic) {
        List<EndCrystal> crystals = selectCrystals(nearbyCrystals(level, dragon), apocalyptic ? 3 + phaseBonus() : 1 + phaseBonus());
        if (crystals.isEmpty()) {
            return;
        }

        Vec3 head = headPosition(dragon);
        for (EndCrystal crystal : crystals) {
            crystal.setBeamTarget(BlockPos.containing(head));
        }

        for (int volley = 0; volley < volleys; volley++) {
            if (tick == 16 + volley * 8) {
                for (EndCrystal crystal : crystals) {
                    Vec3 origin = crystal.position().add(0.0, 1.0, 0.0);
                    Vec3 aim = predictAimPoint(target, 0.35 * (volley + 1)).add(0.0, 1.0, 0.0);
                    crystal.setBeamTarget(BlockPos.containing(aim));
                    spawnDragonFireball(level, dragon, origin, aim, apocalyptic ? 0.65 : 0.50);
                }
            }
        }
    }

    private void crystalRegenRite(ServerLevel level, EnderDragon dragon, int tick) {
        // attackCycle only changes while a plan is built, not while an attack runs, so these
        // planned points match the ones spawnRegeneratedCrystals picks at tick 20.
        List<Vec3> spawnPoints = plannedCrystalSpawns(dragon, 2);
        for (Vec3 spawn : spawnPoints) {
            emitTelegraphCircle(level, spawn, 1.7 + tick * 0.03, 14);
        }

        if (tick == 20) {
            // The rite costs 25 health, floored at 5, and only when health is above 30. Example:
            // 40 becomes 15. This setHealth skips the damage hook, and tick() picks up any
            // resulting phase change through its health check.
            if (dragon.getHealth() > 30.0F) {
                dragon.setHealth(Math.max(5.0F, dragon.getHealth() - 25.0F));
            }
            spawnRegeneratedCrystals(level, dragon, 2);
            performRadialStrike(level, dragon, center(dragon), 4.5, 5.0, 8.0F + currentPhase * 1.5F, 0.65, true);
        }
    }

    /**
     * Volleys fire at ticks 16, 22 and so on. Projectiles in each volley spread 1.4 blocks apart,
     * centred on the head: 3 projectiles sit at -1.4, 0 and +1.4. Each aims at a led target point,
     * is lifted 0.18 or 0.24 for arcing, and gets a small sideways pull back toward the middle. A
     * projectile is only tracked when spawn returns one.
     */
    private void crystalTossFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int volleys, int countPerVolley, boolean empowered, boolean arc) {
        for (int volley = 0; volley < volleys; volley++) {
            if (tick == 16 + volley * 6) {
                Vec3 head = headPosition(dragon);
                Vec3 forward = storedDirection.lengthSqr() < 0.0001 ? flatDirection(dragon, target) : storedDirection;
                Vec3 right = rightVector(forward);
                for (int i = 0; i < countPerVolley; i++) {
                    double side = (i - (countPerVolley - 1) / 2.0) * 1.4;
                    Vec3 origin = head.add(right.scale(side)).add(0.0, 0.5 + (i % 2) * 0.2, 0.0);
                    Vec3 aim = predictAimPoint(target, 0.5 + i * 0.15).subtract(origin);
                    Vec3 velocity = safeNormalize(aim).scale(empowered ? 0.95 : 0.80).add(0.0, arc ? 0.24 : 0.18, 0.0).add(right.scale(side * -0.04));
                    ThrownCrystalProjectile projectile = ThrownCrystalProjectile.spawn(level, dragon, target, origin, velocity, empowered);
                    if (projectile != null) {
                        activeCrystalProjectiles.add(projectile);
                    }
                }
            }
        }
    }

    /**
     * Swings land every 5 ticks from tick 12, with swings swings in total. Example: 3 swings
     * strike at ticks 12, 17 and 22. Each swing is a cone strike with a 72-degree half angle and
     * reach 9 + phase. The pool variant adds a breath cloud at the focus on each swing.
     */
    private void wingCombo(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int swings, boolean leavePools) {
        if (tick < 12 || tick >= 12 + swings * 5) {
            return;
        }
        if ((tick - 12) % 5 != 0) {
            return;
        }

        performConeStrike(level, dragon, target, 9.0 + currentPhase, 5.0, 9.0F + currentPhase * 1.8F, 0.85, 72.0, true);
        if (leavePools) {
            spawnBreathPool(level, focusPoint(dragon, target), 2.4F + currentPhase * 0.3F, 60, currentPhase - 1, dragon);
        }
    }

    /**
     * Pulses fire at ticks 18, 26 and so on, each a sphere of radius 6 + 1.2 × phase around the
     * dragon's body. Extra lines add eight spokes 45 degrees apart. scytheTail calls this with
     * tick 18, so only the first pulse fires there.
     */
    private void tailWhip(ServerLevel level, EnderDragon dragon, int tick, int pulses, boolean extraLines) {
        for (int i = 0; i < pulses; i++) {
            if (tick == 18 + i * 8) {
                Vec3 center = center(dragon);
                performRadialStrike(level, dragon, center, 6.0 + currentPhase * 1.2, 5.0, 8.0F + currentPhase * 2.2F, 1.1, true);
                if (extraLines) {
                    for (int spoke = 0; spoke < 8; spoke++) {
                        Vec3 direction = rotateY(new Vec3(0.0, 0.0, 1.0), spoke * (Math.PI / 4.0));
                        performLineStrike(level, dragon, center, center.add(direction.scale(8.0 + currentPhase)), 7, 1.0, 7.0F + currentPhase * 1.5F, 0.5, true);
                    }
                }
            }
        }
    }

    /**
     * Before tick 12 the dragon climbs toward 18 blocks above the focus. Pass p then flies during
     * ticks 14 + 8p to 18 + 8p and strikes on the last of those ticks. Passes are spread across
     * the heading, for example 2 passes with spread 3.5 are offset by -1.75 and +1.75. Each strike
     * runs from 10 blocks up and behind down to the landing point and ends in a radial hit there.
     */
    private void divePassFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int passes, double spread, boolean heavyImpact, boolean centerNova) {
        Vec3 focus = focusPoint(dragon, target);
        Vec3 forward = storedDirection.lengthSqr() < 0.0001 ? flatDirection(dragon, target) : storedDirection;
        Vec3 right = rightVector(forward);

        if (tick < 12) {
            nudgeToward(dragon, focus.add(0.0, 18.0, 0.0), 0.09);
            return;
        }

        for (int pass = 0; pass < passes; pass++) {
            int startTick = 14 + pass * 8;
            int impactTick = startTick + 4;
            if (tick < startTick || tick > impactTick) {
                continue;
            }

            Vec3 offset = right.scale((pass - (passes - 1) / 2.0) * spread);
            Vec3 start = focus.add(offset).subtract(forward.scale(8.0 + pass * 2.0)).add(0.0, 10.0, 0.0);
            Vec3 end = focus.add(offset);
            // During a pass the dragon's velocity is set each tick toward the landing point, with
            // a slight downward bias. Heavy passes move at 1.35 instead of 1.0.
            dragon.setDeltaMovement(safeNormalize(end.subtract(dragon.position())).scale(heavyImpact ? 1.35 : 1.0).add(0.0, -0.08, 0.0));

            if (tick == impactTick) {
                performLineStrike(level, dragon, start, end, 9, heavyImpact ? 1.6 : 1.2, 11.0F + currentPhase * 2.0F, 0.95, true);
                performRadialStrike(level, dragon, end, heavyImpact ? 4.8 : 3.8, 5.0, 10.0F + currentPhase * 2.0F, 0.95, true);
            }
        }

        // Tick 34 comes after the third pass's impact, so the nova follows every pass of a dive of
        // up to three passes.
        if (centerNova && tick == 34) {
            performRadialStrike(level, dragon, focus, 6.2, 6.0, 12.0F + currentPhase * 2.5F, 1.15, true);
        }
    }

    /**
     * Fires one fireball from the head every 5 ticks from tick 14. Predictive volleys lead the
     * target more with each shot, while others aim at the focus. Speed is 0.62 for predictive
     * volleys and 0.48 + 0.04 × phase otherwise. The strafe option circles the target throughout.
     */
    private void breathVolleyFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int shots, boolean strafe, boolean predictive, boolean spiralPattern) {
        if (strafe && target != null) {
            strafeAroundTarget(dragon, target, 0.09);
        }

        for (int i = 0; i < shots; i++) {
            if (tick == 14 + i * 5) {
                Vec3 origin = headPosition(dragon);
                Vec3 aim = predictive ? predictAimPoint(target, 0.65 + i * 0.12) : focusPoint(dragon, target).add(0.0, 1.0, 0.0);
                if (spiralPattern) {
                    // Spiral volleys shift each aim point by 0.7 radians more than the last, at a
                    // radius growing from 2.2 by 0.4 per shot.
                    double angle = i * 0.7;
                    aim = aim.add(Math.cos(angle) * (2.2 + i * 0.4), 0.0, Math.sin(angle) * (2.2 + i * 0.4));
                }
                spawnDragonFireball(level, dragon, origin, aim, predictive ? 0.62 : 0.48 + currentPhase * 0.04);
            }
        }
    }

    /**
     * A wave every 4 ticks from tick 14 lays a breath line and a line strike 2 × width long across
     * the stored heading. Waves are stepped 2.2 blocks along the heading and centred on the focus,
     * so 3 waves sit at -2.2, 0 and +2.2.
     */
    private void breathCurtain(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int waves, double width, boolean heavy) {
        if (tick < 14 || (tick - 14) % 4 != 0) {
            return;
        }

        int wave = (tick - 14) / 4;
        if (wave >= waves) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        Vec3 forward = storedDirection.lengthSqr() < 0.0001 ? flatDirection(dragon, target) : storedDirection;
        Vec3 right = rightVector(forward);
        Vec3 offset = forward.scale((wave - (waves - 1) / 2.0) * 2.2);
        Vec3 start = focus.add(offset).add(right.scale(-width));
        Vec3 end = focus.add(offset).add(right.scale(width));
        spawnBreathLine(level, start, end, 8, heavy ? 3.2F : 2.5F, dragon);
        performLineStrike(level, dragon, start, end, 9, heavy ? 1.45 : 1.15, heavy ? 9.0F + currentPhase : 7.0F + currentPhase, heavy ? 0.65 : 0.45, true);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, focus.x, focus.y, focus.z, heavy ? 40 : 26, width * 0.35, 0.4, 1.2, 0.03);
        level.sendParticles(ParticleTypes.SMALL_FLAME, focus.x, focus.y, focus.z, heavy ? 24 : 12, width * 0.35, 0.3, 1.1, 0.02);
    }

    /**
     * At ticks 16, 22 and 28 it places five breath clouds at pseudo-random points within 4.5
     * blocks of the focus, or 6 for heavy. Each set is followed by a radial strike on the focus.
     * The seed mixes the dragon id, the tick and the index, so each wave uses different spots.
     */
    private void emberSurge(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean heavy) {
        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        if (tick == 16 || tick == 22 || tick == 28) {
            for (int i = 0; i < 5; i++) {
                Vec3 point = offsetAround(focus, ((long) dragon.getId() << 20) ^ tick * 19L ^ i * 13L, heavy ? 6.0 : 4.5);
                spawnBreathPool(level, point, heavy ? 3.4F : 2.6F, 70, currentPhase - 1, dragon);
                level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, heavy ? 32 : 20, 0.5, 0.25, 0.5, 0.04);
                level.sendParticles(ParticleTypes.LAVA, point.x, point.y, point.z, heavy ? 10 : 5, 0.25, 0.1, 0.25, 0.02);
            }
            performRadialStrike(level, dragon, focus, heavy ? 5.6 : 4.2, 5.0, heavy ? 11.0F : 8.0F, heavy ? 0.95 : 0.7, true);
        }
    }

    /**
     * Pulses fire every 5 ticks from tick 14. Each is a line strike from the head to a led aim
     * point plus a trail of breath clouds, or soul-fire clouds for the soulfire variant. The
     * catastrophic option widens the strike and raises damage and knockback.
     */
    private void breathBeamPattern(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int pulses, boolean soulfire, boolean catastrophic) {
        for (int i = 0; i < pulses; i++) {
            if (tick == 14 + i * 5) {
                Vec3 origin = headPosition(dragon);
                Vec3 aim = predictAimPoint(target, 0.55 + i * 0.08).add(0.0, 0.5, 0.0);
                performLineStrike(level, dragon, origin, aim, 11, catastrophic ? 1.7 : 1.35, catastrophic ? 11.0F + currentPhase : 8.0F + currentPhase, catastrophic ? 0.80 : 0.55, true);
                if (soulfire) {
                    spawnSoulFireLine(level, origin, aim, 10, catastrophic ? 3.2F : 2.5F, dragon);
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, aim.x, aim.y, aim.z, catastrophic ? 40 : 24, 0.35, 0.35, 0.35, 0.03);
                } else {
                    spawnBreathLine(level, origin, aim, 10, catastrophic ? 3.0F : 2.3F, dragon);
                    level.sendParticles(ParticleTypes.DRAGON_BREATH, aim.x, aim.y, aim.z, catastrophic ? 40 : 24, 0.35, 0.35, 0.35, 0.03);
                    level.sendParticles(ParticleTypes.FLAME, aim.x, aim.y, aim.z, catastrophic ? 28 : 14, 0.25, 0.25, 0.25, 0.02);
                }
            }
        }
    }

    /**
     * Fires once, at tick 16. The fireballs fan evenly across spreadDegrees around the led aim.
     * Example: 5 shots across 20 degrees go out at -10, -5, 0, +5 and +10 degrees. A single shot
     * goes straight, which avoids dividing by zero.
     */
    private void fireballBurst(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int count, double spreadDegrees, boolean heavy) {
        if (tick != 16) {
            return;
        }

        Vec3 origin = headPosition(dragon);
        Vec3 base = safeNormalize(predictAimPoint(target, 0.45).subtract(origin));
        for (int i = 0; i < count; i++) {
            double angle = count == 1 ? 0.0 : (-spreadDegrees * 0.5) + (spreadDegrees * i / (count - 1.0));
            Vec3 direction = rotateY(base, Math.toRadians(angle));
            spawnDragonFireball(level, dragon, origin, origin.add(direction.scale(16.0)), heavy ? 0.68 : 0.56);
        }
        level.sendParticles(ParticleTypes.FLAME, origin.x, origin.y, origin.z, 30, 0.4, 0.4, 0.4, 0.05);
    }

    /**
     * Every 6 ticks from tick 14, one fireball launches from each side of the head, 2.8 blocks
     * out. Each aims past the target toward the opposite side. That aim offset starts at 1.8
     * blocks and shrinks by 0.35 per volley, so the pair closes in on the target.
     */
    private void fireballStrafe(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int volleys) {
        if (tick < 14 || (tick - 14) % 6 != 0) {
            return;
        }

        int volley = (tick - 14) / 6;
        if (volley >= volleys) {
            return;
        }

        Vec3 origin = headPosition(dragon);
        Vec3 forward = flatDirection(dragon, target);
        Vec3 right = rightVector(forward);
        for (int side = -1; side <= 1; side += 2) {
            Vec3 spawn = origin.add(right.scale(side * 2.8));
            Vec3 aim = predictAimPoint(target, 0.55).add(right.scale(-side * (1.8 - volley * 0.35)));
            spawnDragonFireball(level, dragon, spawn, aim, 0.58 + volley * 0.04);
        }
        level.sendParticles(ParticleTypes.FLAME, origin.x, origin.y, origin.z, 18, 0.5, 0.3, 0.5, 0.03);
    }

    /**
     * Every 4 ticks from tick 14 it places five clouds 72 degrees apart. The ring turns 0.85
     * radians and widens 0.9 blocks per burst, starting at radius 2, so the clouds spiral outward.
     */
    private void breathSpiral(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int bursts, boolean soulfire) {
        if (tick < 14 || (tick - 14) % 4 != 0) {
            return;
        }

        int burst = (tick - 14) / 4;
        if (burst >= bursts) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target).add(0.0, 0.8, 0.0);
        for (int i = 0; i < 5; i++) {
            double angle = burst * 0.85 + i * (Math.PI * 2.0 / 5.0);
            Vec3 point = focus.add(Math.cos(angle) * (2.0 + burst * 0.9), 0.0, Math.sin(angle) * (2.0 + burst * 0.9));
            if (soulfire) {
                spawnSoulFirePool(level, point, 2.6F, 70, currentPhase, dragon);
            } else {
                spawnBreathPool(level, point, 2.7F, 70, currentPhase - 1, dragon);
            }
        }
        level.sendParticles(soulfire ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.DRAGON_BREATH, focus.x, focus.y, focus.z, 34, 1.5, 0.2, 1.5, 0.04);
    }

    /**
     * Every 5 ticks from tick 16 it drops 4 + phaseBonus clouds at pseudo-random points. Their
     * spread grows from 6 blocks by 1 per wave. Particles are sent 10 blocks above each point so
     * the breath appears to fall.
     */
    private void breathRain(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int waves, boolean soulfire) {
        if (tick < 16 || (tick - 16) % 5 != 0) {
            return;
        }

        int wave = (tick - 16) / 5;
        if (wave >= waves) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target);
        for (int i = 0; i < 4 + phaseBonus(); i++) {
            Vec3 point = offsetAround(focus, ((long) dragon.getId() << 18) ^ tick * 29L ^ i * 17L, 6.0 + wave);
            level.sendParticles(soulfire ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.DRAGON_BREATH, point.x, point.y + 10.0, point.z, 16, 0.12, 0.80, 0.12, 0.02);
            if (soulfire) {
                spawnSoulFirePool(level, point.add(0.0, 1.0, 0.0), 2.9F, 85, currentPhase, dragon);
            } else {
                spawnBreathPool(level, point.add(0.0, 1.0, 0.0), 2.9F, 85, currentPhase - 1, dragon);
            }
        }
    }

    /**
     * Every 6 ticks from tick 14, three fireballs launch from the head 1.6 blocks apart and aim
     * 2.2 blocks apart around the led target, covering a band players must dodge sideways. Lead
     * and speed grow slightly each wave.
     */
    private void fireballNet(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int waves) {
        if (tick < 14 || (tick - 14) % 6 != 0) {
            return;
        }

        int wave = (tick - 14) / 6;
        if (wave >= waves) {
            return;
        }

        Vec3 origin = headPosition(dragon);
        Vec3 forward = flatDirection(dragon, target);
        Vec3 right = rightVector(forward);
        for (int x = -1; x <= 1; x++) {
            Vec3 aim = predictAimPoint(target, 0.55 + wave * 0.07).add(right.scale(x * 2.2));
            spawnDragonFireball(level, dragon, origin.add(right.scale(x * 1.6)), aim, 0.58 + wave * 0.03);
        }
        level.sendParticles(ParticleTypes.FLAME, origin.x, origin.y, origin.z, 22, 0.45, 0.35, 0.45, 0.03);
    }

    /**
     * Every 6 ticks from tick 16 it fires 3 + phaseBonus fireballs downward from pseudo-random
     * points on a ring 12 blocks above the focus. Targets are offset by 1.3 blocks per fireball
     * and 1.2 blocks per wave, so impacts fan across the area.
     */
    private void fireballBombard(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int waves) {
        if (tick < 16 || (tick - 16) % 6 != 0) {
            return;
        }

        int wave = (tick - 16) / 6;
        if (wave >= waves) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        for (int i = 0; i < 3 + phaseBonus(); i++) {
            Vec3 origin = offsetAround(focus.add(0.0, 12.0, 0.0), ((long) dragon.getId() << 17) ^ tick * 37L ^ i * 11L, 4.5 + wave);
            spawnDragonFireball(level, dragon, origin, focus.add((i - 1) * 1.3, 0.0, (wave - 1) * 1.2), 0.62);
            level.sendParticles(ParticleTypes.FLAME, origin.x, origin.y, origin.z, 8, 0.15, 0.15, 0.15, 0.02);
        }
    }

    /**
     * At ticks 16 and 24 it places six soul-fire clouds and small strikes on a 4.8-block ring
     * around the focus. The tick term rotates the second ring by 8 × 0.07 = 0.56 radians, so its
     * pillars fall between the first ring's spots.
     */
    private void soulPillars(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        if (tick != 16 && tick != 24) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        for (int i = 0; i < 6; i++) {
            double angle = i * (Math.PI / 3.0) + tick * 0.07;
            Vec3 point = focus.add(Math.cos(angle) * 4.8, 0.0, Math.sin(angle) * 4.8);
            spawnSoulFirePool(level, point, 2.5F + currentPhase * 0.2F, 90, currentPhase, dragon);
            performRadialStrike(level, dragon, point, 2.2, 4.0, 8.0F + currentPhase * 1.5F, 0.5, true);
        }
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, focus.x, focus.y, focus.z, 36, 1.6, 0.3, 1.6, 0.04);
    }

    /**
     * Every 6 ticks from tick 14 it places a ring of 10 + phase clouds at radius 3 + 2.2 × ring.
     * The strike covers the whole disk out to radius + 0.5, not only the ring, and its damage
     * rises by 1 per ring.
     */
    private void breathHalo(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int rings) {
        if (tick < 14 || (tick - 14) % 6 != 0) {
            return;
        }

        int ring = (tick - 14) / 6;
        if (ring >= rings) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        double radius = 3.0 + ring * 2.2;
        for (int i = 0; i < 10 + currentPhase; i++) {
            double angle = i * ((Math.PI * 2.0) / (10 + currentPhase));
            Vec3 point = focus.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            spawnBreathPool(level, point, 2.4F, 75, currentPhase - 1, dragon);
        }
        performRadialStrike(level, dragon, focus, radius + 0.5, 5.0, 8.0F + ring + currentPhase, 0.6, true);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, focus.x, focus.y, focus.z, 40, radius * 0.2, 0.2, radius * 0.2, 0.04);
    }

    /**
     * Fires once, at tick 18: seven fireballs across 110 degrees, one every 110 / 6 ≈ 18.3 degrees
     * from -55 to +55, plus an eighth, faster fireball aimed with more lead straight at the
     * target.
     */
    private void fireballSupernova(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        if (tick != 18) {
            return;
        }

        Vec3 origin = headPosition(dragon);
        Vec3 base = safeNormalize(predictAimPoint(target, 0.55).subtract(origin));
        for (int i = 0; i < 7; i++) {
            double angle = (-55.0 + i * (110.0 / 6.0));
            Vec3 direction = rotateY(base, Math.toRadians(angle));
            spawnDragonFireball(level, dragon, origin, origin.add(direction.scale(18.0)), 0.68);
        }
        spawnDragonFireball(level, dragon, origin, predictAimPoint(target, 0.75), 0.74);
        level.sendParticles(ParticleTypes.FLAME, origin.x, origin.y, origin.z, 54, 0.6, 0.6, 0.6, 0.06);
        level.sendParticles(ParticleTypes.LAVA, origin.x, origin.y, origin.z, 18, 0.35, 0.35, 0.35, 0.02);
    }

    /**
     * At ticks 16 and 24 it places nine soul-fire clouds 1.7 blocks apart across the heading,
     * spanning ±6.8 blocks. A 14-block line strike runs along the same wall.
     */
    private void soulflameWall(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        if (tick != 16 && tick != 24) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        Vec3 right = rightVector(flatDirection(dragon, target));
        for (int i = -4; i <= 4; i++) {
            Vec3 point = focus.add(right.scale(i * 1.7));
            spawnSoulFirePool(level, point, 2.2F + currentPhase * 0.2F, 90, currentPhase, dragon);
        }
        performLineStrike(level, dragon, focus.add(right.scale(-7.0)), focus.add(right.scale(7.0)), 10, 1.25, 9.0F + currentPhase * 2.0F, 0.7, true);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, focus.x, focus.y, focus.z, 45, 3.5, 0.4, 0.6, 0.03);
    }

    /**
     * Places two rings of eight soul-fire clouds, 5.5 blocks out, at ticks 16 and 22, the second
     * rotated by 0.3 radians. At tick 30 a strike of radius 6 + phase hits the whole area.
     */
    private void soulNebula(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        if (tick == 16 || tick == 22) {
            for (int i = 0; i < 8; i++) {
                double angle = i * (Math.PI / 4.0) + tick * 0.05;
                Vec3 point = focus.add(Math.cos(angle) * 5.5, 0.0, Math.sin(angle) * 5.5);
                spawnSoulFirePool(level, point, 2.3F + currentPhase * 0.2F, 80, currentPhase, dragon);
            }
            level.sendParticles(ParticleTypes.SOUL, focus.x, focus.y, focus.z, 36, 2.0, 0.4, 2.0, 0.04);
        }
        if (tick == 30) {
            performRadialStrike(level, dragon, focus, 6.0 + currentPhase, 5.0, 11.0F + currentPhase * 2.0F, 0.95, true);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, focus.x, focus.y, focus.z, 52, 1.6, 0.5, 1.6, 0.05);
        }
    }

    /**
     * At ticks 18 and 26 it lays a 12-block breath line across the heading through the focus. A
     * second line along the heading forms a cross when cross is set or lines exceeds 2;
     * RIFT_BREATH passes 2 + phaseBonus, so it crosses from phase two on. This routine only places
     * clouds and deals no direct strike.
     */
    private void riftBreath(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int lines, boolean cross) {
        Vec3 focus = focusPoint(dragon, target);
        Vec3 forward = storedDirection.lengthSqr() < 0.0001 ? flatDirection(dragon, target) : storedDirection;
        Vec3 right = rightVector(forward);
        if (tick == 18 || tick == 26) {
            spawnBreathLine(level, focus.add(right.scale(-6.0)), focus.add(right.scale(6.0)), 7, 2.6F + currentPhase * 0.25F, dragon);
            if (cross || lines > 2) {
                spawnBreathLine(level, focus.add(forward.scale(-6.0)), focus.add(forward.scale(6.0)), 7, 2.6F + currentPhase * 0.25F, dragon);
            }
        }
    }

    /**
     * Does nothing without a target. Until tick 12 the dragon slides toward a point 8 blocks above
     * and to the side of the target, 6 blocks out or 10 for the feint. At ticks 16 and 24 it rakes
     * a line strike from its body to the target.
     */
    private void glideAssaultFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean feint, boolean pinion) {
        if (target == null) {
            return;
        }

        if (tick < 12) {
            Vec3 side = target.position().add(rightVector(flatDirection(dragon, target)).scale(feint ? 10.0 : 6.0)).add(0.0, 8.0, 0.0);
            nudgeToward(dragon, side, feint ? 0.13 : 0.10);
            return;
        }

        if (tick == 16 || tick == 24) {
            Vec3 focus = focusPoint(dragon, target);
            performLineStrike(level, dragon, center(dragon), focus.add(0.0, 1.0, 0.0), 9, 1.25, 8.0F + currentPhase * 2.0F, 0.7, true);
            if (pinion) {
                spawnBreathPool(level, focus, 3.0F + currentPhase * 0.35F, 70, currentPhase - 1, dragon);
            }
        }
    }

    /**
     * Pulls the dragon toward 18 blocks above the arena centre on every tick of the attack. Pulses
     * hit the arena centre every 6 ticks from tick 18, pulses times in all. The meteor variant
     * adds a sky impact on the target with each pulse.
     */
    private void perchingBlastFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int pulses, boolean meteor) {
        Vec3 perch = arenaCenter(dragon).add(0.0, 18.0, 0.0);
        nudgeToward(dragon, perch, 0.08);
        if (tick < 18 || tick >= 18 + pulses * 6 || (tick - 18) % 6 != 0) {
            return;
        }

        performRadialStrike(level, dragon, arenaCenter(dragon), 5.5 + currentPhase, 6.0, 9.0F + currentPhase * 2.5F, 0.9, true);
        if (meteor && target != null) {
            skyImpact(level, dragon, target.position().add(0.0, 1.0, 0.0), true);
        }
    }

    /**
     * Every 5 ticks from tick 16 it drops sky impacts at pseudo-random points around the focus.
     * Heavy waves drop 3 + phase impacts within 7.5 blocks, light waves 2 + phaseBonus within 5.5.
     * The seed includes the dragon's tickCount, so positions change between attacks and fights.
     */
    private void skyfallFamily(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int waves, boolean heavy) {
        if (tick < 16 || (tick - 16) % 5 != 0) {
            return;
        }

        int wave = (tick - 16) / 5;
        if (wave >= waves) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target);
        int impacts = heavy ? 3 + currentPhase : 2 + phaseBonus();
        for (int i = 0; i < impacts; i++) {
            long seed = ((long) dragon.getId() << 32) ^ dragon.tickCount * 131L ^ wave * 31L ^ i * 7L;
            Vec3 point = offsetAround(focus, seed, heavy ? 7.5 : 5.5);
            skyImpact(level, dragon, point.add(0.0, 1.0, 0.0), heavy);
        }
    }

    /**
     * Rings fire at ticks 16, 23 and so on, centred on the arena. Each widens by 2 blocks and
     * gains 1 damage and 0.1 knockback over the last. Example in phase two: radii 6, 8 and 10.
     */
    private void arenaSweep(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int rings) {
        Vec3 center = arenaCenter(dragon);
        for (int i = 0; i < rings; i++) {
            if (tick == 16 + i * 7) {
                performRadialStrike(level, dragon, center, 4.0 + i * 2.0 + currentPhase, 6.0, 8.0F + currentPhase * 2.0F + i, 0.75 + i * 0.1, true);
            }
        }
    }

    /**
     * From tick 16 to 32 every living, non-allied entity in a 20 × 12 × 20 box around the focus is
     * pulled inward and slowed for 20 ticks, with the box and effects refreshed each tick. At tick
     * 34 a radial strike detonates at the centre.
     */
    private void voidMaelstrom(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean catastrophic) {
        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        if (tick >= 16 && tick <= 32) {
            AABB area = new AABB(focus.x - 10.0, focus.y - 6.0, focus.z - 10.0, focus.x + 10.0, focus.y + 6.0, focus.z + 10.0);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> living != dragon && living.isAlive() && !living.isAlliedTo(dragon))) {
                pullEntity(entity, focus, catastrophic ? 0.22 : 0.16);
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, catastrophic ? 2 : 1));
            }
            emitTelegraphCircle(level, focus, 5.0 + Math.sin(tick * 0.25) * 1.2, 24);
        }

        if (tick == 34) {
            performRadialStrike(level, dragon, focus, catastrophic ? 6.5 : 5.0, 6.0, catastrophic ? 13.0F : 10.0F, catastrophic ? 1.1 : 0.85, true);
        }
    }

    /**
     * Needs at least one nearby crystal. At tick 18 it strikes six points 60 degrees apart on a
     * 6-block ring. Every selected crystal's beam is pointed at each point in turn, so after the
     * loop the beams rest on the last point.
     */
    private void oblivionPylons(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        Vec3 focus = focusPoint(dragon, target);
        List<EndCrystal> nearby = nearbyCrystals(level, dragon);
        List<EndCrystal> crystals = selectCrystals(nearby, Math.min(nearby.size(), 4));
        if (crystals.isEmpty()) {
            return;
        }

        if (tick == 18) {
            for (int i = 0; i < 6; i++) {
                double angle = i * (Math.PI / 3.0);
                Vec3 point = focus.add(Math.cos(angle) * 6.0, 0.0, Math.sin(angle) * 6.0);
                for (EndCrystal crystal : crystals) {
                    crystal.setBeamTarget(BlockPos.containing(point));
                }
                performRadialStrike(level, dragon, point, 2.5, 5.0, 9.0F + currentPhase * 2.0F, 0.75, true);
            }
        }
    }

    /**
     * At ticks 18, 26 and 34 it drops nine heavy sky impacts on a 3 × 3 grid spaced 4 blocks apart
     * around the focus, 27 impacts in total.
     */
    private void skyShatter(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        Vec3 focus = focusPoint(dragon, target);
        if (tick == 18 || tick == 26 || tick == 34) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    Vec3 point = focus.add(x * 4.0, 0.0, z * 4.0);
                    skyImpact(level, dragon, point.add(0.0, 1.0, 0.0), true);
                }
            }
        }
    }

    /**
     * Climbs toward 24 blocks above the focus until tick 16. From then on it runs a single heavy
     * dive with a centre nova; since the pass window is ticks 14 to 18, the dive moves on ticks 16
     * to 18, hits at 18, and the nova lands at 34. At tick 24 it throws one empowered volley of 3
     * + phaseBonus crystals, because passing 16 matches the first volley's tick.
     */
    private void godfallDescent(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        if (tick < 16) {
            nudgeToward(dragon, focusPoint(dragon, target).add(0.0, 24.0, 0.0), 0.12);
            return;
        }

        divePassFamily(level, dragon, target, tick, 1, 0.0, true, true);
        if (tick == 24) {
            crystalTossFamily(level, dragon, target, 16, 1, 3 + phaseBonus(), true, false);
        }
    }

    /**
     * Before tick 10 the dragon rushes across the ground toward the target. Swings land at ticks
     * 12, 18 and so on, each a cone strike plus a line strike toward the focus. Callers that pass
     * a fixed tick of 12 get only the first swing, whatever the swing count.
     */
    private void groundCleave(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int swings, boolean heavy) {
        if (target != null && tick < 10) {
            rushTowardGround(dragon, target, heavy ? 0.22 : 0.18);
        }

        for (int i = 0; i < swings; i++) {
            if (tick == 12 + i * 6) {
                performConeStrike(level, dragon, target, heavy ? 11.0 : 8.5, 4.0, heavy ? 13.0F : 9.0F, heavy ? 1.05 : 0.80, heavy ? 78.0 : 68.0, true);
                performLineStrike(level, dragon, center(dragon), focusPoint(dragon, target).add(0.0, 1.0, 0.0), 6, heavy ? 1.4 : 1.1, heavy ? 10.0F : 7.5F, 0.55, true);
            }
        }
    }

    /**
     * Pulses centred just above the dragon's feet fire every 6 ticks from tick 14. Each widens by
     * 1.8 blocks and adds 6 + phase spokes spread evenly around it, reaching 2.5 blocks beyond the
     * ring. Example in phase two: 8 spokes, 45 degrees apart.
     */
    private void earthshiverStomp(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int pulses, boolean catastrophic) {
        Vec3 floor = groundCenter(dragon);
        for (int i = 0; i < pulses; i++) {
            if (tick == 14 + i * 6) {
                double radius = 4.0 + i * 1.8 + (catastrophic ? 1.5 : 0.0);
                performRadialStrike(level, dragon, floor, radius, 4.0, catastrophic ? 12.0F + i : 8.0F + i, catastrophic ? 1.1 : 0.75, true);
                for (int spoke = 0; spoke < 6 + currentPhase; spoke++) {
                    Vec3 direction = rotateY(new Vec3(0.0, 0.0, 1.0), spoke * ((Math.PI * 2.0) / (6 + currentPhase)));
                    performLineStrike(level, dragon, floor, floor.add(direction.scale(radius + 2.5)), 5, 0.9, catastrophic ? 8.0F : 6.0F, 0.4, true);
                }
            }
        }
    }

    /**
     * At ticks 14 and 22 a wide cone strike with a 95-degree half angle hits, and its telegraph
     * cone is drawn on the same tick.
     */
    private void wingGust(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean heavy) {
        if (tick == 14 || tick == 22) {
            performConeStrike(level, dragon, target, heavy ? 12.0 : 10.0, 5.0, heavy ? 10.0F : 7.0F, heavy ? 1.35 : 1.0, 95.0, true);
            emitTelegraphCone(level, dragon, target, 12.0, 95.0);
        }
    }

    /**
     * Before tick 12 the dragon rushes along the ground. Cuts land every 5 ticks from tick 12,
     * each a line strike from the dragon's body to the target.
     */
    private void talonRend(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, int cuts, boolean heavy) {
        if (target != null && tick < 12) {
            rushTowardGround(dragon, target, heavy ? 0.24 : 0.19);
        }

        for (int i = 0; i < cuts; i++) {
            if (tick == 12 + i * 5) {
                Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
                performLineStrike(level, dragon, center(dragon), focus, 7, heavy ? 1.45 : 1.15, heavy ? 11.0F : 8.5F, heavy ? 0.9 : 0.65, true);
            }
        }
    }

    /**
     * At ticks 16 and 24 it calls tailWhip with tick 18, so only its first pulse fires. It adds a
     * 14-block sweep along the ground across the dragon's heading.
     */
    private void scytheTail(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean heavy) {
        if (tick == 16 || tick == 24) {
            tailWhip(level, dragon, 18, heavy ? 2 : 1, heavy);
            Vec3 floor = groundCenter(dragon);
            Vec3 forward = flatDirection(dragon, target);
            Vec3 right = rightVector(forward);
            performLineStrike(level, dragon, floor.add(right.scale(-7.0)), floor.add(right.scale(7.0)), 10, heavy ? 1.4 : 1.1, heavy ? 10.0F : 7.0F, 0.75, true);
        }
    }

    /**
     * Before tick 12 the dragon closes toward 10 blocks above the target. At tick 16 a line strike
     * from its body and a radial strike at the focus land together. Empowered raises speed,
     * radius, damage and knockback.
     */
    private void ravageHeeldrop(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean empowered) {
        Vec3 focus = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        if (tick < 12) {
            nudgeToward(dragon, focus.add(0.0, 10.0, 0.0), empowered ? 0.16 : 0.12);
            return;
        }
        if (tick == 16) {
            performLineStrike(level, dragon, center(dragon), focus, 8, empowered ? 1.5 : 1.2, empowered ? 12.0F : 9.0F, 0.85, true);
            performRadialStrike(level, dragon, focus, empowered ? 5.5 : 4.2, 5.0, empowered ? 13.0F : 10.0F, empowered ? 1.2 : 0.9, true);
        }
    }

    /**
     * Runs an empowered heeldrop, then at tick 24 a single heavy cleave swing, because the fixed
     * tick 12 matches only the first swing.
     */
    private void ruinousPounce(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        ravageHeeldrop(level, dragon, target, tick, true);
        if (tick == 24) {
            groundCleave(level, dragon, target, 12, 2, true);
        }
    }

    /**
     * Fires once, at tick 16, and needs a target. A line strike runs from the dragon's feet to the
     * target along 11 sample points. Breath clouds go on the even samples, 6 of them, or on all 11
     * for the apocalyptic version.
     */
    private void spikeTrench(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean apocalyptic) {
        if (target == null || tick != 16) {
            return;
        }

        Vec3 start = groundCenter(dragon);
        Vec3 end = focusPoint(dragon, target).add(0.0, 1.0, 0.0);
        performLineStrike(level, dragon, start, end, 10, apocalyptic ? 1.5 : 1.2, apocalyptic ? 12.0F : 8.5F, apocalyptic ? 0.9 : 0.6, true);
        for (int i = 0; i <= 10; i++) {
            Vec3 point = start.lerp(end, i / 10.0);
            if (apocalyptic || i % 2 == 0) {
                spawnBreathPool(level, point, apocalyptic ? 2.9F : 2.1F, 70, currentPhase - 1, dragon);
            }
        }
    }

    /**
     * Needs a target. At ticks 14, 18, 22 and 26 it places a row of three clouds across x, 2.4
     * blocks apart or 3.4 empowered. The rows step along z at -2.5, 0, +2.5 and +5. sovereignStomp
     * calls this with tick 14, so it gets only the first row.
     */
    private void breathGeysers(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean empowered) {
        if (target == null || tick < 14 || tick > 26 || (tick - 14) % 4 != 0) {
            return;
        }

        Vec3 focus = focusPoint(dragon, target);
        for (int i = -1; i <= 1; i++) {
            Vec3 point = focus.add(i * (empowered ? 3.4 : 2.4), 0.0, ((tick - 14) / 4.0 - 1.0) * 2.5);
            spawnBreathPool(level, point, empowered ? 3.2F : 2.4F, empowered ? 90 : 70, currentPhase - 1, dragon);
        }
    }

    /**
     * Locks the charge heading at tick 10. From tick 12 to 20 the dragon is driven along it and
     * strikes 4 blocks ahead of its feet each tick. At ticks 14 and 20 crystal lances fire once;
     * passing 16 matches the first lance burst.
     */
    private void crystalCharge(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean catastrophic) {
        if (tick == 10) {
            storedDirection = flatDirection(dragon, target);
        }
        if (tick >= 12 && tick <= 20) {
            dragon.setDeltaMovement(storedDirection.scale(catastrophic ? 1.25 : 1.0).add(0.0, 0.02, 0.0));
            performLineStrike(level, dragon, groundCenter(dragon), groundCenter(dragon).add(storedDirection.scale(4.0)), 4, catastrophic ? 1.5 : 1.2, catastrophic ? 11.0F : 8.0F, 0.65, true);
        }
        if (tick == 14 || tick == 20) {
            crystalLanceFamily(level, dragon, target, 16, catastrophic ? 2 : 1, catastrophic ? 3 : 2, false);
        }
    }

    /**
     * Runs talonRend for 3 cuts when catastrophic and 2 otherwise. It adds a single cleave swing
     * at tick 20, and at 28 as well when catastrophic.
     */
    private void twinTalonRush(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick, boolean catastrophic) {
        talonRend(level, dragon, target, tick, catastrophic ? 3 : 2, catastrophic);
        if (tick == 20 || (catastrophic && tick == 28)) {
            groundCleave(level, dragon, target, 12, catastrophic ? 3 : 2, catastrophic);
        }
    }

    /**
     * A single heavy cleave swing at tick 14; passing 12 matches only its first swing. At tick 22
     * a radial slam of radius 7.5 hits around the dragon's feet.
     */
    private void crownBreaker(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        if (tick == 14) {
            groundCleave(level, dragon, target, 12, 3, true);
        }
        if (tick == 22) {
            performRadialStrike(level, dragon, groundCenter(dragon), 7.5, 5.0, 14.0F, 1.2, true);
        }
    }

    /**
     * At ticks 16 and 24 two 16-block line strikes cross at the dragon's feet, one along its
     * heading and one across it.
     */
    private void ashenGlaive(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        if (tick != 16 && tick != 24) {
            return;
        }

        Vec3 floor = groundCenter(dragon);
        Vec3 forward = flatDirection(dragon, target);
        Vec3 right = rightVector(forward);
        performLineStrike(level, dragon, floor.add(right.scale(-8.0)), floor.add(right.scale(8.0)), 12, 1.5, 11.0F, 0.75, true);
        performLineStrike(level, dragon, floor.add(forward.scale(-8.0)), floor.add(forward.scale(8.0)), 12, 1.5, 11.0F, 0.75, true);
    }

    /**
     * Runs three catastrophic stomp pulses and adds the first row of empowered geysers at tick 28.
     */
    private void sovereignStomp(ServerLevel level, EnderDragon dragon, LivingEntity target, int tick) {
        earthshiverStomp(level, dragon, target, tick, 3, true);
        if (tick == 28) {
            breathGeysers(level, dragon, target, 14, true);
        }
    }

    /**
     * The scaled direction goes to the DragonFireball constructor, so speed sets the length of the
     * vector it receives. The position is then set to the requested origin rather than wherever
     * the constructor put it.
     */
    private void spawnDragonFireball(ServerLevel level, EnderDragon dragon, Vec3 origin, Vec3 target, double speed) {
        Vec3 direction = safeNormalize(target.subtract(origin)).scale(speed);
        DragonFireball fireball = new DragonFireball(level, dragon, direction);
        fireball.setPos(origin.x, origin.y, origin.z);
        level.addFreshEntity(fireball);
        level.playSound(null, BlockPos.containing(origin), SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.HOSTILE, 1.0F, 0.9F + dragon.getRandom().nextFloat() * 0.1F);
    }

    /**
     * The cloud shrinks linearly to nothing over its lifetime. Example: radius 3 over 60 ticks
     * shrinks by 0.05 per tick. Callers pass currentPhase - 1 as the amplifier, so harm and
     * slowness run from 0 in phase one to 2 in phase three.
     */
    private void spawnBreathPool(ServerLevel level, Vec3 position, float radius, int duration, int amplifier, EnderDragon owner) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, position.x, position.y, position.z);
        cloud.setOwner(owner);
        cloud.setParticle(ParticleTypes.DRAGON_BREATH);
        cloud.setRadius(radius);
        cloud.setDuration(duration);
        cloud.setRadiusPerTick(-radius / duration);
        cloud.addEffect(new MobEffectInstance(MobEffects.HARM, 1, amplifier));
        cloud.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, amplifier));
        level.addFreshEntity(cloud);
    }

    /**
     * Places steps + 1 clouds evenly from start to end, so 8 steps give 9 clouds, each lifted 0.2
     * blocks and lasting 60 ticks.
     */
    private void spawnBreathLine(ServerLevel level, Vec3 start, Vec3 end, int steps, float radius, EnderDragon owner) {
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.lerp(end, (double) i / steps);
            spawnBreathPool(level, point.add(0.0, 0.2, 0.0), radius, 60, currentPhase - 1, owner);
        }
    }

    /**
     * Like the breath cloud but with soul-fire particles and an added weakness effect. Callers
     * pass currentPhase as the amplifier, one level stronger than breath clouds in the same phase.
     */
    private void spawnSoulFirePool(ServerLevel level, Vec3 position, float radius, int duration, int amplifier, EnderDragon owner) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, position.x, position.y, position.z);
        cloud.setOwner(owner);
        cloud.setParticle(ParticleTypes.SOUL_FIRE_FLAME);
        cloud.setRadius(radius);
        cloud.setDuration(duration);
        cloud.setRadiusPerTick(-radius / duration);
        cloud.addEffect(new MobEffectInstance(MobEffects.HARM, 1, amplifier));
        cloud.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, amplifier));
        cloud.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, amplifier));
        level.addFreshEntity(cloud);
    }

    /**
     * Places steps + 1 soul-fire clouds with a 65-tick lifetime, plus a small particle puff at
     * each point.
     */
    private void spawnSoulFireLine(ServerLevel level, Vec3 start, Vec3 end, int steps, float radius, EnderDragon owner) {
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.lerp(end, (double) i / steps);
            spawnSoulFirePool(level, point.add(0.0, 0.2, 0.0), radius, 65, currentPhase, owner);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, point.x, point.y, point.z, 4, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /**
     * Strikes along a vertical line from 12 blocks above the point down to it, with a matching red
     * telegraph line. Heavy impacts also leave a breath cloud whose radius grows with phase.
     */
    private void skyImpact(ServerLevel level, EnderDragon dragon, Vec3 point, boolean heavy) {
        emitTelegraphLine(level, point.add(0.0, 12.0, 0.0), point, 10);
        performLineStrike(level, dragon, point.add(0.0, 12.0, 0.0), point, 10, heavy ? 1.6 : 1.2, heavy ? 10.0F + currentPhase * 2.0F : 7.5F + currentPhase * 1.5F, 0.65, true);
        if (heavy) {
            spawnBreathPool(level, point, 3.0F + currentPhase * 0.4F, 70, currentPhase - 1, dragon);
        }
    }

    /**
     * Each new crystal hides its base and beams at the dragon straight away. It is spawned at a
     * point from plannedCrystalSpawns, so it appears where the rite's telegraph circles were
     * drawn.
     */
    private void spawnRegeneratedCrystals(ServerLevel level, EnderDragon dragon, int count) {
        for (Vec3 spawn : plannedCrystalSpawns(dragon, count)) {
            EndCrystal crystal = new EndCrystal(level, spawn.x, spawn.y, spawn.z);
            crystal.setShowBottom(false);
            crystal.setBeamTarget(BlockPos.containing(center(dragon)));
            level.addFreshEntity(crystal);
            level.sendParticles(ParticleTypes.END_ROD, spawn.x, spawn.y, spawn.z, 24, 0.25, 0.4, 0.25, 0.03);
            level.sendParticles(TELEGRAPH_RED, spawn.x, spawn.y, spawn.z, 18, 0.2, 0.35, 0.2, 0.02);
        }
    }

    private List<Vec3> plannedCrystalSpawns(EnderDragon dragon, int count) {
        List<Vec3> positions = new ArrayList<>();
        Vec3 arena = arenaCenter(dragon);
        // Seeded by the dragon and attackCycle, so the rite's telegraph and its spawns get the
        // same points.
        RandomSource random = RandomSource.create(dragon.getId() * 31L + attackCycle);
        for (int i = 0; i < count; i++) {
            // The base spacing is 2π / max(2, count + 2) radians, so count 2 gives 90 degrees,
            // plus up to 0.35 radians of jitter. Crystals land 12 to 20 blocks from the arena
            // centre and 8 to 12 blocks above it.
            double angle = ((attackCycle + i) * ((Math.PI * 2.0) / Math.max(2, count + 2))) + random.nextDouble() * 0.35;
            double radius = 12.0 + random.nextDouble() * 8.0;
            positions.add(arena.add(Math.cos(angle) * radius, 8.0 + random.nextDouble() * 4.0, Math.sin(angle) * radius));
        }
        return positions;
    }

    /**
     * Only crystals with a beam target are touched. The scan covers the same 192-block area as
     * every other crystal lookup.
     */
    private void clearCrystalBeams(ServerLevel level, EnderDragon dragon) {
        for (EndCrystal crystal : nearbyCrystals(level, dragon)) {
            if (crystal.getBeamTarget() != null) {
                crystal.setBeamTarget(null);
            }
        }
    }

    /**
     * Finds living crystals within 96 blocks of the arena centre horizontally, over the full build
     * height, sorted nearest to the dragon first. That order is what selectCrystals rotates
     * through.
     */
    private List<EndCrystal> nearbyCrystals(ServerLevel level, EnderDragon dragon) {
        Vec3 arena = arenaCenter(dragon);
        AABB area = new AABB(arena.x - 96.0, level.getMinBuildHeight(), arena.z - 96.0, arena.x + 96.0, level.getMaxBuildHeight(), arena.z + 96.0);
        List<EndCrystal> crystals = level.getEntitiesOfClass(EndCrystal.class, area, Entity::isAlive);
        crystals.sort(Comparator.comparingDouble(dragon::distanceToSqr));
        return crystals;
    }

    /**
     * Takes up to count crystals in a row, starting at attackCycle mod list size and wrapping
     * around. Example: 5 crystals, attackCycle 7 and count 2 select indices 2 and 3. An empty list
     * or a count of zero or less returns an immutable empty list.
     */
    private List<EndCrystal> selectCrystals(List<EndCrystal> crystals, int count) {
        if (crystals.isEmpty() || count <= 0) {
            return List.of();
        }
        List<EndCrystal> selected = new ArrayList<>();
        int offset = attackCycle % crystals.size();
        for (int i = 0; i < Math.min(count, crystals.size()); i++) {
            selected.add(crystals.get((offset + i) % crystals.size()));
        }
        return selected;
    }

    /**
     * The cone points from the dragon's body, 4 blocks above its feet, toward the target in full
     * 3D; without a target it uses the view vector, and a zero vector falls back to +z. An entity
     * is hit when it is within reach and inside the half angle, so 72 degrees covers a 144-degree
     * wedge. The red slash is drawn even when nothing is hit.
     */
    private void performConeStrike(ServerLevel level, EnderDragon dragon, LivingEntity target, double reach, double verticalRange, float damage, double knockback, double halfAngleDegrees, boolean applyDragonDebuff) {
        Vec3 center = center(dragon);
        Vec3 forward = target != null ? target.position().subtract(center) : dragon.getViewVector(1.0F);
        if (forward.lengthSqr() < 0.0001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();

        AABB area = dragon.getBoundingBox().inflate(reach, verticalRange, reach);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> isDamageTarget(dragon, living))) {
            Vec3 toEntity = entity.position().subtract(center);
            double distance = toEntity.length();
            // Skipping near-zero distances avoids normalising a zero vector for an entity standing
            // at the dragon's body point.
            if (distance > reach || distance < 0.0001) {
                continue;
            }
            double angle = Math.toDegrees(Math.acos(Mth.clamp(forward.dot(toEntity.normalize()), -1.0, 1.0)));
            if (angle <= halfAngleDegrees) {
                damageEntity(dragon, entity, damage, knockback, applyDragonDebuff);
            }
        }

        emitRedSlashBurst(level, center, forward, reach);
    }

    /**
     * Candidates come from a box query and are then checked against a true sphere around each
     * entity's feet position, so corners of the box do not count.
     */
    private void performRadialStrike(ServerLevel level, EnderDragon dragon, Vec3 strikeCenter, double radius, double verticalRange, float damage, double knockback, boolean applyDragonDebuff) {
        AABB area = new AABB(strikeCenter.x - radius, strikeCenter.y - verticalRange, strikeCenter.z - radius, strikeCenter.x + radius, strikeCenter.y + verticalRange, strikeCenter.z + radius);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> isDamageTarget(dragon, living))) {
            if (entity.position().distanceTo(strikeCenter) <= radius) {
                damageEntity(dragon, entity, damage, knockback, applyDragonDebuff);
            }
        }
        level.sendParticles(ParticleTypes.DRAGON_BREATH, strikeCenter.x, strikeCenter.y + 0.2, strikeCenter.z, 18, radius * 0.15, 0.35, radius * 0.15, 0.03);
        level.sendParticles(TELEGRAPH_RED_SMALL, strikeCenter.x, strikeCenter.y + 0.1, strikeCenter.z, 14, radius * 0.12, 0.18, radius * 0.12, 0.02);
    }

    /**
     * Samples steps + 1 points from start to end and hits every target within radius of any
     * sample. hitIds stops one entity from taking damage at several samples.
     */
    private void performLineStrike(ServerLevel level, EnderDragon dragon, Vec3 start, Vec3 end, int steps, double radius, float damage, double knockback, boolean applyDragonDebuff) {
        // Each entity is hit at most once per line, however many sample points reach it.
        Set<Integer> hitIds = new HashSet<>();
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.lerp(end, (double) i / steps);
            AABB area = new AABB(point.x - radius, point.y - radius, point.z - radius, point.x + radius, point.y + radius, point.z + radius);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> isDamageTarget(dragon, living))) {
                if (entity.position().distanceTo(point) <= radius && hitIds.add(entity.getId())) {
                    damageEntity(dragon, entity, damage, knockback, applyDragonDebuff);
                }
            }

            level.sendParticles(TELEGRAPH_RED_SMALL, point.x, point.y, point.z, 2, 0.05, 0.05, 0.05, 0.01);
            level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0.01);
        }
    }

    /**
     * Shared by all three strike shapes: it excludes the dragon, dead entities, the dragon's
     * allies, and creative or spectator players.
     */
    private boolean isDamageTarget(EnderDragon dragon, LivingEntity entity) {
        if (entity == dragon || !entity.isAlive() || entity.isAlliedTo(dragon)) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return true;
    }

    /**
     * Knockback and slowness only follow a hit that the entity actually took; if hurt returns
     * false, for example during invulnerability frames, nothing else happens. The push points away
     * from the dragon's feet with a fixed 0.18 upward lift. Slowness lasts 60 ticks at amplifier
     * phase - 1.
     */
    private void damageEntity(EnderDragon dragon, LivingEntity entity, float damage, double knockback, boolean applyDragonDebuff) {
        if (!entity.hurt(dragon.damageSources().mobAttack(dragon), damage)) {
            return;
        }

        Vec3 push = safeNormalize(entity.position().subtract(dragon.position())).scale(knockback).add(0.0, 0.18, 0.0);
        entity.setDeltaMovement(entity.getDeltaMovement().add(push));

        if (applyDragonDebuff) {
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, currentPhase - 1));
        }
    }

    /**
     * Draws eight points along the reach that bow up to 2 blocks to the side at the midpoint,
     * following sin(progress × π). The result is a curved slash rather than a straight line.
     */
    private void emitRedSlashBurst(ServerLevel level, Vec3 center, Vec3 forward, double reach) {
        Vec3 right = rightVector(new Vec3(forward.x, 0.0, forward.z));
        for (int i = 0; i <= 7; i++) {
            double progress = i / 7.0;
            Vec3 point = center.add(forward.normalize().scale(reach * progress)).add(right.scale(Math.sin(progress * Math.PI) * 2.0));
            level.sendParticles(TELEGRAPH_RED, point.x, point.y + 0.15, point.z, 2, 0.08, 0.08, 0.08, 0.01);
        }
    }

    /**
     * A single particle call that scatters count red dust particles with the same spread on every
     * axis.
     */
    private void emitTelegraphBurst(ServerLevel level, Vec3 center, int count, double spread) {
        level.sendParticles(TELEGRAPH_RED, center.x, center.y, center.z, count, spread, spread, spread, 0.01);
    }

    /**
     * Places points evenly spaced particles on a horizontal circle, lifted 0.1 blocks so they show
     * on flat ground.
     */
    private void emitTelegraphCircle(ServerLevel level, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0 * i) / points;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(TELEGRAPH_RED_SMALL, x, center.y + 0.1, z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * Sends points + 1 particles, including both endpoints.
     */
    private void emitTelegraphLine(ServerLevel level, Vec3 start, Vec3 end, int points) {
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.lerp(end, (double) i / points);
            level.sendParticles(TELEGRAPH_RED_SMALL, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * The step between lines is a quarter of the half angle, but at least 12 degrees. Example: 70
     * degrees steps by 17.5 from -70 to +70, giving nine lines. Small cones get fewer lines
     * because of the 12-degree floor.
     */
    private void emitTelegraphCone(ServerLevel level, EnderDragon dragon, LivingEntity target, double reach, double halfAngleDegrees) {
        Vec3 center = center(dragon);
        Vec3 forward = flatDirection(dragon, target);
        for (double angle = -halfAngleDegrees; angle <= halfAngleDegrees; angle += Math.max(halfAngleDegrees / 4.0, 12.0)) {
            Vec3 direction = rotateY(forward, Math.toRadians(angle));
            emitTelegraphLine(level, center, center.add(direction.scale(reach)), 8);
        }
    }

    /**
     * Zeroes velocity and moves the dragon to the anchor while keeping its rotation. Called every
     * tick, it holds the dragon in place against its own flight logic.
     */
    private void freezeDragon(EnderDragon dragon, Vec3 anchor) {
        dragon.setDeltaMovement(Vec3.ZERO);
        dragon.moveTo(anchor.x, anchor.y, anchor.z, dragon.getYRot(), dragon.getXRot());
    }

    /**
     * Pushes only horizontally toward the target's position plus one block, keeping 55% of the
     * current velocity and adding a tiny 0.01 lift. It does nothing when the dragon is already at
     * that point.
     */
    private void rushTowardGround(EnderDragon dragon, LivingEntity target, double speed) {
        Vec3 destination = target.position().add(0.0, 1.0, 0.0);
        Vec3 direction = destination.subtract(dragon.position());
        if (direction.lengthSqr() < 0.0001) {
            return;
        }
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        dragon.setDeltaMovement(dragon.getDeltaMovement().scale(0.55).add(safeNormalize(horizontal).scale(speed)).add(0.0, 0.01, 0.0));
    }

    /**
     * Keeps 72% of the current velocity and adds a fixed step toward the target point. With the
     * direction held steady, speed settles near speed / 0.28, so 0.1 approaches about 0.36 blocks
     * per tick.
     */
    private void nudgeToward(EnderDragon dragon, Vec3 targetPosition, double speed) {
        Vec3 direction = targetPosition.subtract(dragon.position());
        if (direction.lengthSqr() < 0.0001) {
            return;
        }
        dragon.setDeltaMovement(dragon.getDeltaMovement().scale(0.72).add(direction.normalize().scale(speed)));
    }

    /**
     * Circles sideways around the target with a slight climb. The side flips each time tickCount /
     * 18 changes parity, and attackCycle shifts which side comes first.
     */
    private void strafeAroundTarget(EnderDragon dragon, LivingEntity target, double speed) {
        Vec3 right = rightVector(flatDirection(dragon, target));
        double side = (((attackCycle + dragon.tickCount / 18) & 1) == 0) ? 1.0 : -1.0;
        dragon.setDeltaMovement(dragon.getDeltaMovement().scale(0.72).add(right.scale(speed * side)).add(0.0, 0.03, 0.0));
    }

    /**
     * Adds a fixed-strength pull toward the point onto the entity's current velocity. An entity
     * already at the point is left alone, which avoids normalising a zero vector.
     */
    private void pullEntity(LivingEntity entity, Vec3 target, double strength) {
        Vec3 direction = target.subtract(entity.position());
        if (direction.lengthSqr() < 0.0001) {
            return;
        }
        entity.setDeltaMovement(entity.getDeltaMovement().add(direction.normalize().scale(strength)));
    }

    /**
     * The target's feet position, or the arena centre when there is no target. Attacks without a
     * target therefore still land somewhere in the arena.
     */
    private Vec3 focusPoint(EnderDragon dragon, LivingEntity target) {
        return target != null ? target.position() : arenaCenter(dragon);
    }

    /**
     * Leads the target by 8 × leadFactor ticks of its current velocity and aims at 55% of its
     * height. Example: leadFactor 0.5 projects 4 ticks ahead. Without a target it returns
     * storedPosition.
     */
    private Vec3 predictAimPoint(LivingEntity target, double leadFactor) {
        if (target == null) {
            return storedPosition == Vec3.ZERO ? Vec3.ZERO : storedPosition;
        }
        return target.position().add(target.getDeltaMovement().scale(8.0 * leadFactor)).add(0.0, target.getBbHeight() * 0.55, 0.0);
    }

    /**
     * The fight origin's block centre when the dragon belongs to a dragon fight. Otherwise it is
     * the dragon's own position, so the "arena" then moves with the dragon.
     */
    private Vec3 arenaCenter(EnderDragon dragon) {
        return dragon.getDragonFight() != null ? Vec3.atCenterOf(dragon.getFightOrigin()) : dragon.position();
    }

    /**
     * A point 4 blocks above the dragon's feet. It is the origin for cones, body strikes and most
     * particles.
     */
    private Vec3 center(EnderDragon dragon) {
        return dragon.position().add(0.0, 4.0, 0.0);
    }

    /**
     * The head part's position, 0.35 blocks up. Breath lines and fireballs start here.
     */
    private Vec3 headPosition(EnderDragon dragon) {
        return dragon.head.position().add(0.0, 0.35, 0.0);
    }

    /**
     * A point one block above the feet, used for ground attacks so their strikes sit at floor
     * level.
     */
    private Vec3 groundCenter(EnderDragon dragon) {
        return dragon.position().add(0.0, 1.0, 0.0);
    }

    /**
     * The heading toward the target, or along the view vector without a target, with height
     * removed. A zero result falls back to +z.
     */
    private Vec3 flatDirection(EnderDragon dragon, LivingEntity target) {
        Vec3 direction = target != null ? target.position().subtract(dragon.position()) : dragon.getViewVector(1.0F);
        direction = new Vec3(direction.x, 0.0, direction.z);
        return safeNormalize(direction);
    }

    /**
     * Turns the forward vector a quarter turn in the x–z plane. Example: forward (0, 0, 1) gives
     * (-1, 0, 0). The height of the input is ignored.
     */
    private Vec3 rightVector(Vec3 forward) {
        return safeNormalize(new Vec3(-forward.z, 0.0, forward.x));
    }

    /**
     * Rotates about the vertical axis and leaves y unchanged. Example: (0, 0, 1) turned by π/2
     * becomes (-1, 0, 0), the same result rightVector gives.
     */
    private Vec3 rotateY(Vec3 vector, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(vector.x * cos - vector.z * sin, vector.y, vector.x * sin + vector.z * cos);
    }

    /**
     * 0, 1 or 2 for phases one to three. Counts, budgets and volleys add it to scale with the
     * fight.
     */
    private int phaseBonus() {
        return currentPhase - 1;
    }

    // Deterministic pseudo-random offset around a point, derived from the seed.
    private Vec3 offsetAround(Vec3 center, long seed, double radius) {
        // 0.0174532… is π / 180, so the angle is seed mod 10000 read as degrees, and negative
        // seeds just give negative angles. The distance uses the low 10 bits of seed × 31 to fall
        // between 45% and 100% of radius. Example: radius 6 gives 2.7 to 6 blocks.
        double angle = (seed % 10000L) * 0.017453292519943295;
        double distance = radius * (0.45 + ((seed * 31L) & 1023L) / 1023.0 * 0.55);
        return center.add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
    }

    /**
     * Used only by the breath telegraph, to add flame particles at the focus for these patterns.
     */
    private boolean isFireballAttack(DragonAttackPattern attack) {
        return attack == DragonAttackPattern.DRAGON_FIREBALL
                || attack == DragonAttackPattern.FIREBALL_BURST
                || attack == DragonAttackPattern.FIREBALL_STRAFE
                || attack == DragonAttackPattern.FIREBALL_NET
                || attack == DragonAttackPattern.FIREBALL_BOMBARD
                || attack == DragonAttackPattern.FIREBALL_SUPERNOVA;
    }

    /**
     * Checked before the fireball test in the telegraph, and adds soul-flame particles for these
     * patterns.
     */
    private boolean isSoulfireAttack(DragonAttackPattern attack) {
        return attack == DragonAttackPattern.SOUL_SCORCH
                || attack == DragonAttackPattern.SOUL_PILLARS
                || attack == DragonAttackPattern.SOUL_SEAR
                || attack == DragonAttackPattern.SOULFLAME_WALL
                || attack == DragonAttackPattern.SOUL_NEBULA
                || attack == DragonAttackPattern.BLACKFLAME_TORRENT;
    }

    /**
     * Vectors with squared length below 0.0001, which means length below 0.01, return +z instead
     * of an unstable or zero normal. Many aiming and push calculations rely on this fallback.
     */
    private Vec3 safeNormalize(Vec3 vector) {
        return vector.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : vector.normalize();
    }
}
