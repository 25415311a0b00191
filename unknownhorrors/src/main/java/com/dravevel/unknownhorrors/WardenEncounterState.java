/*
 * Runs a scripted two-phase boss fight for one warden: it forces max health to 1000, shows a boss
 * bar to nearby players, freezes the warden for an intro when a target first appears, and freezes
 * it again for a phase-two transition once health reaches 500. The owner calls onJoin on level
 * entry, beforeIncomingDamage from the incoming-damage event, tick once per server tick, and
 * cleanup on removal. Each tick runs exactly one mode in priority order: intro, transition,
 * current attack, then idle countdown. Attacks are popped from a plan built by distance band, and
 * each plays out by ticks counted from its start.
 */
package com.dravevel.unknownhorrors;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3f;

/**
 * One instance holds the fight state for one warden; onJoin rebuilds the phase from the entity's
 * current health, because the counters, queue and stored vectors here start fresh on each new
 * instance.
 */
final class WardenEncounterState {
    /**
     * Persistent-data flag written on every summoned minion; isDamageTarget reads it so the boss's
     * own strikes pass over its minions.
     */
    static final String WARDENLING_KEY = "unknownhorrors_wardenling";

    /**
     * Base max health that ensureBossStats enforces every tick, and the denominator for boss bar
     * progress.
     */
    private static final double BOSS_HEALTH = 1000.0D;
    /**
     * Health at or below which the fight is in phase two; phase-one damage is clamped so health
     * lands exactly on this value.
     */
    private static final float PHASE_TWO_THRESHOLD = 500.0F;
    /**
     * Search radius for a replacement target when the warden's current target is no longer valid.
     */
    private static final double TARGET_RANGE = 72.0D;
    /**
     * Players farther than this from the warden are taken off the boss bar; the intro title is
     * sent with the same radius.
     */
    private static final double BOSSBAR_RANGE = 96.0D;

    /**
     * Larger bright red dust used for the burst around the warden during intro and transition.
     */
    private static final DustParticleOptions TELEGRAPH_RED = new DustParticleOptions(new Vector3f(0.95F, 0.08F, 0.08F), 1.12F);
    /**
     * Smaller darker red dust used for every telegraph circle, telegraph line and line-strike
     * sample point.
     */
    private static final DustParticleOptions TELEGRAPH_RED_SMALL = new DustParticleOptions(new Vector3f(0.72F, 0.05F, 0.05F), 0.82F);

    /**
     * The name set here is replaced every tick by updateBossBar, which picks the title from the
     * current phase.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.literal("OBLIVION WARDEN"),
            BossEvent.BossBarColor.BLUE,
            BossEvent.BossBarOverlay.PROGRESS
    );
    /**
     * Missiles spawned by ring and constellation attacks; each is ticked from tick(), dropped once
     * its tick returns false, and discarded by cleanup.
     */
    private final List<WardenSoulMissile> activeSoulMissiles = new ArrayList<>();
    /**
     * The attack plan: pickNextAttack pops from the front, queueAttack keeps entries distinct, and
     * intro and transition clear it so a stale plan never resumes.
     */
    private final List<WardenAttackPattern> queuedAttacks = new ArrayList<>();

    /**
     * False until the first onJoin; lets onJoin tell a first join from a later rejoin of the same
     * instance.
     */
    private boolean initialized;
    /**
     * Once true, tick never starts the intro again; onJoin sets it for wardens loaded from disk.
     */
    private boolean introPlayed;
    /**
     * Either 1 or 2; it only becomes 2 at the end of a transition or when onJoin finds health
     * already at or below the threshold.
     */
    private int currentPhase = 1;
    /**
     * Set by beforeIncomingDamage when a phase-one hit reaches the threshold, and consumed at the
     * start of the next tick.
     */
    private boolean pendingPhaseTwo;
    /**
     * Countdown for the intro; while positive, incoming damage is zeroed and no attack runs.
     */
    private int introTicks;
    /**
     * Countdown for the phase transition, with the same damage lock and attack pause as the intro.
     */
    private int transitionTicks;
    /**
     * Idle ticks left before the next attack; the 55 starting value is lowered by onJoin to the
     * phase's idle cooldown (40 in phase one).
     */
    private int attackCooldown = 55;
    /**
     * Ticks elapsed in the current attack, passed to its handler; the first call sees 0 because
     * the increment follows execution.
     */
    private int attackTick;

    /**
     * Grows by one on every queued attack; it rotates the starting index in the pool scans and
     * seeds the angle offsets in sculkSpires and soulstepMassacre.
     */
    private int attackCycle;
    /**
     * Null while idle; when set, tick hands each tick to executeAttack until attackTick reaches
     * the pattern's duration.
     */
    @Nullable
    private WardenAttackPattern currentAttack;
    /**
     * Pattern that finished most recently; queueAttack refuses it, so a new plan never opens with
     * the pattern that just ended.
     */
    @Nullable
    private WardenAttackPattern lastAttack;
    /**
     * Family of the most recently popped attack; queueAttack refuses this family for the first
     * entry of a new plan, so with the initial RANGED the first plan cannot open with a ranged
     * attack.
     */
    private WardenAttackPattern.AttackFamily lastFamily = WardenAttackPattern.AttackFamily.RANGED;
    /**
     * Horizontal unit vector captured at attack start; rollingShoulder and blackHeartBeam
     * re-capture it mid-attack, and finishAttack resets it to zero.
     */
    private Vec3 storedDirection = Vec3.ZERO;
    /**
     * Holds the target's position captured at attack start, and during a transition the spot the
     * warden is pinned to.
     */
    private Vec3 storedPosition = Vec3.ZERO;
    /**
     * Spot the warden is held at for the whole intro.
     */
    private Vec3 introAnchor = Vec3.ZERO;

    /**
     * Because this runs on every join, the fields must be adjusted for both fresh spawns and
     * reloads.
     */
    void onJoin(Warden warden, boolean loadedFromDisk) {
        // Heals to full only on the first join of a newly spawned warden; a reloaded one keeps its
        // health ratio while the max is rescaled.
        ensureBossStats(warden, !loadedFromDisk && !initialized);
        if (!initialized) {
            // A warden loaded from disk is treated as having played its intro, so a reload does
            // not replay the cutscene.
            this.introPlayed = loadedFromDisk;
        }
        // Phase is derived from health: a warden reloaded at 400 health resumes directly in phase
        // two.
        this.currentPhase = warden.getHealth() <= PHASE_TWO_THRESHOLD ? 2 : 1;
        // Caps the wait so a rejoin never leaves a longer pause than the phase's idle cooldown.
        this.attackCooldown = Math.min(this.attackCooldown, baseIdleCooldown());
        this.bossBar.setVisible(true);
        // Clears any no-AI lock saved mid-cutscene, because cutscene state lives only in this
        // object and is not restored.
        warden.setNoAi(false);
        this.initialized = true;
    }

    /**
     * Only the tracked missiles and bar viewers are released here; summoned minions and soulfire
     * clouds are separate entities left in the level.
     */
    void cleanup(ServerLevel level, Warden warden) {
        this.activeSoulMissiles.forEach(projectile -> projectile.discard(level));
        this.activeSoulMissiles.clear();
        this.bossBar.removeAllPlayers();
    }

    /**
     * Shapes each hit before it lands: full immunity during cutscenes, a clamp at the phase-two
     * threshold, and a shorter invulnerability window in phase two.
     */
    void beforeIncomingDamage(Warden warden, LivingIncomingDamageEvent event) {
        // During the intro every hit is reduced to zero and the warden gets a 10-tick
        // invulnerability window.
        if (this.introTicks > 0) {
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(10);
            return;
        }

        if (this.transitionTicks > 0) {
            event.setAmount(0.0F);
            event.setInvulnerabilityTicks(10);
            return;
        }

        if (this.currentPhase == 1) {
            // Damage in phase one cannot push health below the threshold; it triggers the transition instead.
            float projected = warden.getHealth() - event.getAmount();
            if (projected <= PHASE_TWO_THRESHOLD) {
                event.setAmount(Math.max(0.0F, warden.getHealth() - PHASE_TWO_THRESHOLD));
                // The transition itself starts in tick, not here, so the state change happens on
                // the server tick rather than inside the damage event.
                this.pendingPhaseTwo = true;
                event.setInvulnerabilityTicks(10);
                return;
            }
        }

        // Phase two uses a 4-tick invulnerability window against 6 in phase one, so players can
        // land hits more often on the enraged boss.
        event.setInvulnerabilityTicks(this.currentPhase == 2 ? 4 : 6);
    }

    /**
     * Steps run in a fixed order: stats and bar upkeep, missile updates, transition start, target
     * lookup, then exactly one of intro, transition, attack or idle, each of which returns early.
     */
    void tick(ServerLevel level, Warden warden) {
        ensureBossStats(warden, false);
        updateBossBar(level, warden);
        // Missiles keep moving even during the intro and transition, since this runs before those
        // branches return.
        this.activeSoulMissiles.removeIf(projectile -> !projectile.tick(level));

        // Requiring transitionTicks to be zero keeps a running transition from being restarted by
        // a second threshold hit.
        if (this.pendingPhaseTwo && this.transitionTicks == 0) {
            startPhaseTransition(level, warden);
        }

        LivingEntity target = resolveTarget(level, warden);
        // The intro waits for a target to exist, so a warden with nobody in range stays idle
        // without playing it.
        if (!this.introPlayed && target != null) {
            startIntro(level, warden);
        }

        if (this.introTicks > 0) {
            tickIntro(level, warden);
            this.introTicks--;
            // When the intro ends, the idle cooldown is restored so the first attack waits 40
            // ticks in phase one.
            if (this.introTicks <= 0) {
                this.attackCooldown = baseIdleCooldown();
            }
            return;
        }

        if (this.transitionTicks > 0) {
            tickTransition(level, warden);
            this.transitionTicks--;
            // On the final transition tick the phase flips, AI is restored and a low-pitched roar
            // plays; attacks resume after the phase-two idle cooldown of 28 ticks.
            if (this.transitionTicks <= 0) {
                this.currentPhase = 2;
                this.pendingPhaseTwo = false;
                this.attackCooldown = baseIdleCooldown();
                warden.setNoAi(false);
                level.playSound(null, warden.blockPosition(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 2.2F, 0.55F);
            }
            return;
        }

        if (this.currentAttack != null) {
            executeAttack(level, warden, target, this.currentAttack, this.attackTick);
            this.attackTick++;
            // Once attackTick reaches the pattern's duration the attack ends, so any handler tick
            // at or past the duration never runs.
            if (this.attackTick >= this.currentAttack.duration()) {
                finishAttack(warden);
            }
            return;
        }

        // The cooldown counts down even without a target, but attacks only start when a target is
        // present.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        if (target != null) {
            keepPressureOnTarget(warden, target);
            if (this.attackCooldown <= 0) {
                startAttack(warden, target, pickNextAttack(level, warden, target));
            }
        }
    }

    /**
     * Rescales health whenever the base max differs from BOSS_HEALTH, keeping the same health
     * fraction unless a full heal is requested.
     */
    private void ensureBossStats(Warden warden, boolean healToFull) {
        AttributeInstance maxHealth = warden.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        // Flooring the old max at 1 keeps the ratio below from dividing by zero.
        double oldMax = Math.max(1.0D, maxHealth.getBaseValue());
        if (Math.abs(oldMax - BOSS_HEALTH) > 0.01D) {
            // Example: a base max of 200 with 50 health gives a ratio of 0.25, so health becomes
            // 250 of 1000.
            double ratio = Mth.clamp(warden.getHealth() / (float) oldMax, 0.0F, 1.0F);
            maxHealth.setBaseValue(BOSS_HEALTH);
            float newHealth = healToFull ? (float) BOSS_HEALTH : (float) (ratio * BOSS_HEALTH);
            // The lower clamp of 1 means rescaling can never kill the warden outright.
            warden.setHealth(Mth.clamp(newHealth, 1.0F, (float) BOSS_HEALTH));
        } else if (healToFull) {
            warden.setHealth((float) BOSS_HEALTH);
        }
    }

    /**
     * Progress is health over 1000 clamped to 0..1, and the title switches to the awakened name in
     * phase two.
     */
    private void updateBossBar(ServerLevel level, Warden warden) {
        this.bossBar.setProgress(Mth.clamp(warden.getHealth() / (float) BOSS_HEALTH, 0.0F, 1.0F));
        this.bossBar.setName(Component.literal(this.currentPhase == 2 ? "OBLIVION WARDEN - AWAKENED" : "OBLIVION WARDEN"));

        // Distances are compared squared to avoid a square root for every player; 96 squared is
        // 9216.
        double rangeSq = BOSSBAR_RANGE * BOSSBAR_RANGE;
        // Every player on the server is checked each tick; those in another level, out of range,
        // dead, or in creative or spectator mode are removed from the bar.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            boolean shouldSee = player.level() == level && player.isAlive() && !player.isCreative() && !player.isSpectator()
                    && player.distanceToSqr(warden) <= rangeSq;
            if (shouldSee) {
                this.bossBar.addPlayer(player);
            } else {
                this.bossBar.removePlayer(player);
            }
        }
    }

    /**
     * Keeps a valid current target, otherwise picks the nearest non-creative, non-spectator player
     * within 72 blocks and makes it the warden's target; returns null when neither exists.
     */
    @Nullable
    private LivingEntity resolveTarget(ServerLevel level, Warden warden) {
        LivingEntity target = warden.getTarget();
        if (isValidTarget(target)) {
            return target;
        }

        Player nearest = level.getNearestPlayer(warden.getX(), warden.getY(), warden.getZ(), TARGET_RANGE,
                candidate -> candidate instanceof Player player && !player.isCreative() && !player.isSpectator());
        if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
            warden.setTarget(nearest);
            return nearest;
        }

        return null;
    }

    /**
     * Any living non-player counts as a valid target; players count only outside creative and
     * spectator mode.
     */
    private boolean isValidTarget(@Nullable LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }

        if (target instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }

        return true;
    }

    /**
     * Past 18 blocks the velocity is damped by 0.65 and nudged toward the target; with a steady
     * 0.14 push, speed settles at 0.14 / 0.35 = 0.4 blocks per tick in phase one, and at about
     * 0.51 with 0.18 in phase two.
     */
    private void keepPressureOnTarget(Warden warden, LivingEntity target) {
        double distance = warden.distanceTo(target);
        if (distance > 18.0D) {
            Vec3 direction = safeNormalize(target.position().subtract(warden.position()));
            warden.setDeltaMovement(warden.getDeltaMovement().scale(0.65D).add(direction.scale(this.currentPhase == 2 ? 0.18D : 0.14D)));
        }
    }

    /**
     * Intro length is the title's estimated display time plus 18 ticks; any attack in progress and
     * the queued plan are dropped, and AI is switched off so the warden stays put.
     */
    private void startIntro(ServerLevel level, Warden warden) {
        this.introPlayed = true;
        this.introTicks = BossCinematics.estimateTitleDuration("ANCIENT DEMIGOD", "The Warden") + 18;
        this.introAnchor = warden.position();
        this.currentAttack = null;
        this.attackTick = 0;
        this.queuedAttacks.clear();
        warden.setNoAi(true);

        BossCinematics.sendTitle(level, warden, BOSSBAR_RANGE, "ANCIENT DEMIGOD", "The Warden");
    }

    /**
     * Velocity is zeroed and the warden snapped back to the anchor every tick, since AI being off
     * does not stop external knockback.
     */
    private void tickIntro(ServerLevel level, Warden warden) {
        warden.setDeltaMovement(Vec3.ZERO);
        warden.moveTo(this.introAnchor.x, this.introAnchor.y, this.introAnchor.z, warden.getYRot(), warden.getXRot());
        emitTelegraphBurst(level, center(warden), 6, 0.24D);
        emitTelegraphCircle(level, groundCenter(warden), 4.2D, 24);
        level.sendParticles(ParticleTypes.SOUL, center(warden).x, center(warden).y, center(warden).z, 10, 0.4D, 0.6D, 0.4D, 0.03D);
        level.sendParticles(ParticleTypes.SCULK_CHARGE_POP, center(warden).x, center(warden).y, center(warden).z, 8, 0.45D, 0.6D, 0.45D, 0.02D);

        // tick() decrements after this call, so a value of 1 marks the final intro tick, where AI
        // is restored.
        if (this.introTicks == 1) {
            warden.setNoAi(false);
        }
    }

    /**
     * Starts a 70-tick frozen transition; clearing the attack and plan means phase two begins with
     * a freshly built plan.
     */
    private void startPhaseTransition(ServerLevel level, Warden warden) {
        this.pendingPhaseTwo = false;
        this.transitionTicks = 70;
        this.currentAttack = null;
        this.attackTick = 0;
        // Zeroing the cooldown here has no lasting effect on timing, because the transition's end
        // sets the phase-two idle cooldown.
        this.attackCooldown = 0;
        this.queuedAttacks.clear();
        this.storedPosition = warden.position();
        warden.setNoAi(true);
        level.playSound(null, warden.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.8F, 0.7F);
    }

    /**
     * Pins the warden to the position stored at transition start, with a wider circle and denser
     * particles than the intro.
     */
    private void tickTransition(ServerLevel level, Warden warden) {
        warden.setDeltaMovement(Vec3.ZERO);
        warden.moveTo(this.storedPosition.x, this.storedPosition.y, this.storedPosition.z, warden.getYRot(), warden.getXRot());
        emitTelegraphBurst(level, center(warden), 10, 0.65D);
        emitTelegraphCircle(level, groundCenter(warden), 7.0D, 26);
        level.sendParticles(ParticleTypes.SOUL, center(warden).x, center(warden).y, center(warden).z, 18, 0.6D, 0.8D, 0.6D, 0.04D);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center(warden).x, center(warden).y, center(warden).z, 10, 0.4D, 0.6D, 0.4D, 0.02D);
        level.sendParticles(ParticleTypes.SCULK_CHARGE_POP, center(warden).x, center(warden).y, center(warden).z, 16, 0.6D, 0.8D, 0.6D, 0.02D);
    }

    /**
     * Builds a new plan only when the old one is used up, falls back to one fixed pattern per
     * phase if planning queued nothing, then pops the front entry.
     */
    private WardenAttackPattern pickNextAttack(ServerLevel level, Warden warden, LivingEntity target) {
        if (this.queuedAttacks.isEmpty()) {
            buildAttackPlan(level, warden, target);
        }

        if (this.queuedAttacks.isEmpty()) {
            queueAttack(this.currentPhase == 2 ? WardenAttackPattern.GRAND_SONIC_LANCE : WardenAttackPattern.SCULK_UPPERCUT);
        }

        WardenAttackPattern chosen = this.queuedAttacks.remove(0);
        // Recording the family here is what lets the next plan avoid opening with the same family.
        this.lastFamily = chosen.family();
        return chosen;
    }

    /**
     * Picks four family slots from the target distance, and for each slot queues at most one
     * pattern from the phase's spotlight list and one from all unlocked patterns, then one
     * wildcard, giving up to nine entries.
     */
    private void buildAttackPlan(ServerLevel level, Warden warden, LivingEntity target) {
        this.queuedAttacks.clear();
        // Distance defaults to 12 when no target is given, which falls in the middle band.
        double distance = target == null ? 12.0D : warden.distanceTo(target);
        List<WardenAttackPattern> unlocked = unlockedPatterns();
        // In phase one the spotlight list and the unlocked list hold the same patterns, so both
        // lookups per slot scan the same pool.
        List<WardenAttackPattern> spotlight = this.currentPhase == 2 ? WardenAttackPattern.phaseTwoAdditions() : WardenAttackPattern.phaseOnePatterns();

        // Example: at distance 8 the slots are MELEE, MELEE, RANGED, SUMMONING; the RANGED slot
        // still fits because ranged only requires at least 6 blocks.
        List<WardenAttackPattern.AttackFamily> priorities = distance > 20.0D
                ? List.of(WardenAttackPattern.AttackFamily.RANGED, WardenAttackPattern.AttackFamily.SUMMONING, WardenAttackPattern.AttackFamily.MELEE, WardenAttackPattern.AttackFamily.RANGED)
                : distance > 10.0D
                ? List.of(WardenAttackPattern.AttackFamily.MELEE, WardenAttackPattern.AttackFamily.RANGED, WardenAttackPattern.AttackFamily.SUMMONING, WardenAttackPattern.AttackFamily.MELEE)
                : List.of(WardenAttackPattern.AttackFamily.MELEE, WardenAttackPattern.AttackFamily.MELEE, WardenAttackPattern.AttackFamily.RANGED, WardenAttackPattern.AttackFamily.SUMMONING);

        for (WardenAttackPattern.AttackFamily family : priorities) {
            queueNextAttackFromPool(spotlight, family, distance);
            queueNextAttackFromPool(unlocked, family, distance);
        }

        queueNextWildcard(unlocked, distance);
    }

    /**
     * Works on a fresh copy so adding the phase-two patterns leaves the lists returned by
     * WardenAttackPattern untouched.
     */
    private List<WardenAttackPattern> unlockedPatterns() {
        List<WardenAttackPattern> unlocked = new ArrayList<>(WardenAttackPattern.phaseOnePatterns());
        if (this.currentPhase >= 2) {
            unlocked.addAll(WardenAttackPattern.phaseTwoAdditions());
        }
        return unlocked;
    }

    /**
     * Scans every pool entry once from a rotating start; example: with 5 patterns and attackCycle
     * 7, it tries indices 2, 3, 4, 0, 1 and queues the first that matches the family, suits the
     * distance and is accepted.
     */
    private boolean queueNextAttackFromPool(List<WardenAttackPattern> pool, WardenAttackPattern.AttackFamily family, double distance) {
        if (pool.isEmpty()) {
            return false;
        }
        for (int i = 0; i < pool.size(); i++) {
            WardenAttackPattern candidate = pool.get((this.attackCycle + i) % pool.size());
            // Each accepted queue bumps attackCycle, so the next scan in the same plan starts one
            // index later.
            if (candidate.family() == family && isPatternSuitable(candidate, distance) && queueAttack(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rotating scan as the family lookup but accepts any family, so the plan gets one more
     * pattern of whatever kind fits.
     */
    private boolean queueNextWildcard(List<WardenAttackPattern> pool, double distance) {
        if (pool.isEmpty()) {
            return false;
        }
        for (int i = 0; i < pool.size(); i++) {
            WardenAttackPattern candidate = pool.get((this.attackCycle + i) % pool.size());
            if (isPatternSuitable(candidate, distance) && queueAttack(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Melee needs the target within 24 blocks, ranged needs at least 6, and summoning fits any
     * distance.
     */
    private boolean isPatternSuitable(WardenAttackPattern pattern, double distance) {
        return switch (pattern.family()) {
            case MELEE -> distance <= 24.0D;
            case SUMMONING -> true;
            case RANGED -> distance >= 6.0D;
        };
    }

    /**
     * Refuses null, duplicates in the current plan, the last finished pattern, and patterns whose
     * unlock phase is above the current one.
     */
    private boolean queueAttack(@Nullable WardenAttackPattern pattern) {
        if (pattern == null || this.queuedAttacks.contains(pattern) || pattern == this.lastAttack || pattern.unlockPhase() > this.currentPhase) {
            return false;
        }
        // Only the plan's first entry must differ in family from the last popped attack; later
        // entries may repeat families.
        if (this.lastFamily == pattern.family() && this.queuedAttacks.isEmpty()) {
            return false;
        }
        this.queuedAttacks.add(pattern);
        this.attackCycle++;
        return true;
    }

    /**
     * Snapshots the target's position and flat direction so handlers can aim at where the target
     * stood when the wind-up began.
     */
    private void startAttack(Warden warden, LivingEntity target, WardenAttackPattern pattern) {
        this.currentAttack = pattern;
        this.attackTick = 0;
        this.attackCooldown = 0;
        this.storedPosition = target != null ? target.position() : warden.position();
        this.storedDirection = flatDirection(warden, target);

        // Pitch drops from 0.88 to 0.7 in phase two.
        warden.level().playSound(null, warden.blockPosition(), SoundEvents.WARDEN_AMBIENT, SoundSource.HOSTILE, 1.6F, this.currentPhase == 2 ? 0.7F : 0.88F);
    }

    /**
     * Must run with currentAttack set; it records the finished pattern and chooses a short bridge
     * if more of the plan remains, or a longer randomized rest after the plan's last attack.
     */
    private void finishAttack(Warden warden) {
        this.lastAttack = this.currentAttack;
        // Example: a random roll of 40 in phase two gives 40 - 6 = 34 ticks; the result never
        // drops below 14.
        this.attackCooldown = this.queuedAttacks.isEmpty()
                ? Math.max(14, this.currentAttack.randomCooldown(warden.getRandom()) - (this.currentPhase - 1) * 6)
                : comboBridgeCooldown(this.currentAttack);
        this.currentAttack = null;
        this.attackTick = 0;
        this.storedDirection = Vec3.ZERO;
        this.storedPosition = Vec3.ZERO;
    }

    /**
     * Short gaps between chained attacks in a plan: summoning waits longest, and phase two shaves
     * 4 ticks off each family.
     */
    private int comboBridgeCooldown(WardenAttackPattern pattern) {
        return switch (pattern.family()) {
            case MELEE -> this.currentPhase == 2 ? 9 : 13;
            case SUMMONING -> this.currentPhase == 2 ? 14 : 18;
            case RANGED -> this.currentPhase == 2 ? 10 : 14;
        };
    }

    private int baseIdleCooldown() {
        return this.currentPhase == 2 ? 28 : 40;
    }

    /**
     * Draws the family telegraph, then dispatches to a handler; several phase-two patterns reuse a
     * phase-one handler with larger counts, higher damage or the empowered flag.
     */
    private void executeAttack(ServerLevel level, Warden warden, @Nullable LivingEntity target, WardenAttackPattern attack, int tick) {
        telegraphAttack(level, warden, target, attack, tick);

        switch (attack) {
            case SCULK_UPPERCUT -> uppercutRush(level, warden, target, tick, 12.0F, false);
            case RIB_CRUSH -> ribCrush(level, warden, target, tick, 10.0F, false);
            case SOUL_CLEAVE -> soulCleave(level, warden, target, tick, 10.5F, false);
            case GROUND_RUPTURE -> groundRupture(level, warden, target, tick, 10.5F, false);
            case SCULK_MAUL -> sculkMaul(level, warden, target, tick, 11.0F, false);
            case LUNGE_SLAM -> lungeSlam(level, warden, target, tick, 11.5F, false);
            case ECHO_SWEEP -> echoSweep(level, warden, target, tick, 10.0F, false);
            case QUAKE_STEP -> quakeStep(level, warden, tick, 9.5F, false);
            case SCULK_HOOK -> sculkHook(level, warden, target, tick, 10.0F, false);
            case ROLLING_SHOULDER -> rollingShoulder(level, warden, target, tick, 10.5F, false);
            case SOUL_CHOP -> soulChop(level, warden, target, tick, 11.0F, false);
            case BURROWING_REND -> burrowingRend(level, warden, target, tick, 10.0F, false);
            case CLAP_SHOCK -> clapShock(level, warden, target, tick, 10.5F, false);
            case SCULK_CHAIN -> sculkChain(level, warden, target, tick, 9.0F, false);
            case HEEL_CRUSH -> heelCrush(level, warden, target, tick, 11.5F, false);
            case DREAD_GRAB -> dreadGrab(level, warden, target, tick, 12.0F, false);
            case WARDENLING_CALL -> wardenlingCall(level, warden, target, tick, 2);
            case SCULK_TOTEM -> sculkTotem(level, warden, target, tick, 3, false);
            case SONIC_BARRAGE -> sonicBarrage(level, warden, target, tick, 3, false);
            case SCULK_SPIRES -> sculkSpires(level, warden, target, tick, 4, false);
            case SOUL_RING -> soulRing(level, warden, target, tick, 10, false);
            case SOULFIRE_MORTAR -> soulfireMortar(level, warden, target, tick, 4, false);
            case ABYSSAL_BODYCHECK -> rollingShoulder(level, warden, target, tick, 13.0F, true);
            case MAELSTROM_PUMMEL -> maelstromPummel(level, warden, target, tick);
            case SCULK_GUILLOTINE -> sculkGuillotine(level, warden, target, tick);
            case SOULSTEP_MASSACRE -> soulstepMassacre(level, warden, target, tick);
            case CATHEDRAL_BREAKER -> cathedralBreaker(level, warden, target, tick);
            case NIGHTMARE_PINCER -> nightmarePincer(level, warden, target, tick);
            case WARDENLING_PACK -> wardenlingCall(level, warden, target, tick, 4);
            case ANCIENT_FUNERAL -> sculkTotem(level, warden, target, tick, 5, true);
            case GRAND_SONIC_LANCE -> sonicBarrage(level, warden, target, tick, 5, true);
            case SOULFIRE_CURTAIN -> soulfireCurtain(level, warden, target, tick);
            case HUNGER_CONSTELLATION -> hungerConstellation(level, warden, target, tick);
            case SEISMIC_PURSUIT -> sculkSpires(level, warden, target, tick, 6, true);
            case OBLIVION_RING -> soulRing(level, warden, target, tick, 14, true);
            case SCULK_RAIN -> sculkRain(level, warden, target, tick);
            case BLACK_HEART_BEAM -> blackHeartBeam(level, warden, target, tick);
        }
    }

    /**
     * Telegraphs show only for attack ticks 0 through 12; in phase one the summoning circle has
     * radius 5 and 22 points, in phase two radius 6 and 26.
     */
    private void telegraphAttack(ServerLevel level, Warden warden, @Nullable LivingEntity target, WardenAttackPattern attack, int tick) {
        if (tick > 12) {
            return;
        }

        switch (attack.family()) {
            case MELEE -> emitTelegraphCone(level, warden, target, 8.0D, 68.0D);
            case SUMMONING -> emitTelegraphCircle(level, target != null ? target.position() : groundCenter(warden), 4.0D + this.currentPhase, 18 + this.currentPhase * 4);
            case RANGED -> emitTelegraphLine(level, center(warden), focusPoint(warden, target), 10);
        }
    }

    /**
     * Charges for six ticks (8 to 13), strikes a 46-degree cone at tick 14, then launches the
     * target upward whether or not the cone connected.
     */
    private void uppercutRush(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick >= 8 && tick <= 13) {
            rushToward(warden, target, empowered ? 0.28D : 0.22D);
        }

        if (tick == 14) {
            performConeStrike(level, warden, target, 6.0D, 4.0D, damage, 0.75D, 46.0D, true);
            target.setDeltaMovement(target.getDeltaMovement().add(0.0D, empowered ? 0.85D : 0.65D, 0.0D));
        }
    }

    /**
     * One radial slam around the warden's feet at tick 15; it needs no target, so it still lands
     * if the target is lost.
     */
    private void ribCrush(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (tick == 15) {
            performRadialStrike(level, warden, groundCenter(warden), empowered ? 5.8D : 4.8D, 4.0D, damage, 0.8D, true);
        }
    }

    /**
     * Two cone swings at ticks 12 and 20, each leaving a shrinking soulfire pool at the target's
     * mid-body point.
     */
    private void soulCleave(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick == 12 || tick == 20) {
            performConeStrike(level, warden, target, 7.5D, 4.0D, damage, 0.7D, 58.0D, true);
            spawnSoulFirePool(level, focusPoint(warden, target), empowered ? 3.2F : 2.6F, empowered ? 90 : 70, empowered ? 1 : 0, warden);
        }
    }

    /**
     * A line from the warden's feet to the target's current position at tick 12, with a second
     * pass at 22 only when empowered.
     */
    private void groundRupture(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick == 12 || (empowered && tick == 22)) {
            performLineStrike(level, warden, groundCenter(warden), target.position(), 10, empowered ? 1.6D : 1.3D, damage, 0.55D, true);
            spawnSculkBurst(level, target.position(), empowered ? 20 : 14, 0.5D);
        }
    }

    /**
     * Two radial slams at ticks 12 and 18 that apply no darkness or slowness.
     */
    private void sculkMaul(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (tick == 12 || tick == 18) {
            performRadialStrike(level, warden, groundCenter(warden), empowered ? 5.2D : 4.5D, 4.0D, damage, 0.62D, false);
        }
    }

    /**
     * Charges for nine ticks (8 to 16) before a wide radial slam at tick 18.
     */
    private void lungeSlam(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick >= 8 && tick <= 16) {
            rushToward(warden, target, empowered ? 0.34D : 0.26D);
        }

        if (tick == 18) {
            performRadialStrike(level, warden, groundCenter(warden), empowered ? 6.0D : 5.2D, 4.0D, damage, 0.9D, true);
        }
    }

    /**
     * A single wide cone at tick 14 (72 degrees half-angle, 82 when empowered) with no debuff.
     */
    private void echoSweep(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null || tick != 14) {
            return;
        }
        performConeStrike(level, warden, target, empowered ? 9.0D : 8.0D, 4.0D, damage, 0.7D, empowered ? 82.0D : 72.0D, false);
    }

    /**
     * Three stomps at ticks 10, 18 and 26, centred on wherever the warden stands at each.
     */
    private void quakeStep(ServerLevel level, Warden warden, int tick, float damage, boolean empowered) {
        if (tick == 10 || tick == 18 || tick == 26) {
            performRadialStrike(level, warden, groundCenter(warden), empowered ? 6.5D : 5.0D, 4.0D, damage, 0.75D, true);
        }
    }

    /**
     * Drags the target toward the warden for five ticks (10 to 14), then strikes a narrow
     * 40-degree cone at tick 18.
     */
    private void sculkHook(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick >= 10 && tick <= 14) {
            pullEntity(target, groundCenter(warden), empowered ? 0.22D : 0.18D);
        }

        if (tick == 18) {
            performConeStrike(level, warden, target, 6.0D, 4.0D, damage, 0.7D, 40.0D, true);
        }
    }

    /**
     * Locks a heading at tick 10 and charges along it for nine ticks, striking a short 3-block
     * line ahead each tick; empowered adds a finishing slam at tick 22 with 2 extra damage (15 for
     * the bodycheck).
     */
    private void rollingShoulder(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick == 10) {
            // Re-capturing here lets the charge follow the target's movement during the first ten
            // ticks instead of the heading from attack start.
            this.storedDirection = flatDirection(warden, target);
        }

        if (tick >= 12 && tick <= 20) {
            warden.setDeltaMovement(this.storedDirection.scale(empowered ? 0.95D : 0.8D).add(0.0D, 0.04D, 0.0D));
            performLineStrike(level, warden, groundCenter(warden), groundCenter(warden).add(this.storedDirection.scale(3.0D)), 3, empowered ? 1.6D : 1.3D, damage, 0.5D, false);
        }

        if (tick == 22 && empowered) {
            performRadialStrike(level, warden, groundCenter(warden), 5.8D, 4.0D, damage + 2.0F, 0.8D, true);
        }
    }

    /**
     * One radial slam at tick 16 that also leaves a soulfire pool under the warden.
     */
    private void soulChop(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (tick == 16) {
            performRadialStrike(level, warden, groundCenter(warden), empowered ? 5.8D : 4.6D, 4.0D, damage, 0.72D, true);
            spawnSoulFirePool(level, groundCenter(warden), empowered ? 3.0F : 2.3F, empowered ? 90 : 70, empowered ? 1 : 0, warden);
        }
    }

    /**
     * Two lines from the warden to the target's current position at ticks 12 and 20, re-aimed each
     * time.
     */
    private void burrowingRend(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick == 12 || tick == 20) {
            performLineStrike(level, warden, groundCenter(warden), target.position(), 12, empowered ? 1.5D : 1.2D, damage, 0.45D, true);
        }
    }

    private void clapShock(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick != 14) {
            return;
        }

        Vec3 center = groundCenter(warden);
        Vec3 forward = flatDirection(warden, target);
        // The right vector is the heading turned in the horizontal plane, so negative and positive
        // offsets place the lines on opposite sides.
        Vec3 right = rightVector(forward);

        performLineStrike(level, warden, center.add(right.scale(-1.6D)), center.add(forward.scale(empowered ? 11.0D : 8.5D)).add(right.scale(-1.6D)), 9, 1.2D, damage, 0.45D, true);
        performLineStrike(level, warden, center.add(right.scale(1.6D)), center.add(forward.scale(empowered ? 11.0D : 8.5D)).add(right.scale(1.6D)), 9, 1.2D, damage, 0.45D, true);
    }

    /**
     * Three cone hits at ticks 12, 18 and 24; darkness and slowness apply only when the empowered
     * flag is passed.
     */
    private void sculkChain(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick == 12 || tick == 18 || tick == 24) {
            performConeStrike(level, warden, target, 6.8D, 4.0D, damage, 0.5D, 52.0D, empowered);
        }
    }

    /**
     * A vertical hop at tick 10 followed by a slam at tick 18; both run without a target.
     */
    private void heelCrush(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (tick == 10) {
            warden.setDeltaMovement(warden.getDeltaMovement().add(0.0D, 0.55D, 0.0D));
        }
        if (tick == 18) {
            performRadialStrike(level, warden, groundCenter(warden), empowered ? 6.2D : 5.2D, 4.0D, damage, 0.9D, true);
        }
    }

    /**
     * Drags the target inward for nine ticks (10 to 18), then lands a radial slam with full
     * knockback at tick 20.
     */
    private void dreadGrab(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, float damage, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick >= 10 && tick <= 18) {
            pullEntity(target, groundCenter(warden), empowered ? 0.24D : 0.2D);
        }

        if (tick == 20) {
            performRadialStrike(level, warden, groundCenter(warden), empowered ? 6.0D : 5.0D, 4.0D, damage, 1.0D, true);
        }
    }

    /**
     * Radius grows with count: 2 minions spawn 5.2 blocks out, 4 minions 5.9 blocks.
     */
    private void wardenlingCall(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, int count) {
        if (tick == 12) {
            summonWardenlings(level, warden, target, count, 4.5D + count * 0.35D);
        }
    }

    /**
     * At tick 12 places evenly spaced soulfire pools on a 4.5-block circle around the target
     * (three points fall 120 degrees apart); the funeral variant uses bigger, longer pools and
     * adds two minions.
     */
    private void sculkTotem(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, int points, boolean funeral) {
        if (tick != 12) {
            return;
        }

        Vec3 center = target != null ? target.position() : groundCenter(warden);
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0D / points) * i;
            Vec3 point = center.add(Math.cos(angle) * 4.5D, 0.0D, Math.sin(angle) * 4.5D);
            // Amplifier is the phase minus one, so pools deal stronger harm and slowness in phase
            // two.
            spawnSoulFirePool(level, point, funeral ? 3.0F : 2.2F, funeral ? 100 : 70, this.currentPhase - 1, warden);
            spawnSculkBurst(level, point, funeral ? 24 : 14, 0.35D);
        }

        if (funeral) {
            summonWardenlings(level, warden, target, 2, 5.5D);
        }
    }

    /**
     * One sonic line every 4 ticks from tick 12: three volleys fire at 12, 16 and 20, five run
     * through tick 28; each is re-aimed at the target's current mid-body.
     */
    private void sonicBarrage(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, int volleys, boolean strong) {
        if (target == null) {
            return;
        }

        for (int i = 0; i < volleys; i++) {
            int releaseTick = 12 + i * 4;
            if (tick == releaseTick) {
                performSonicLine(level, warden, center(warden), focusPoint(warden, target), strong ? 13.0F : 9.0F, strong ? 1.0D : 0.7D);
            }
        }
    }

    /**
     * One sky impact every 3 ticks from tick 12 until the count is reached; each is aimed ahead of
     * the target along its velocity and pushed outward on a turning offset.
     */
    private void sculkSpires(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, int impacts, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick >= 12 && (tick - 12) % 3 == 0) {
            // Example: with 4 impacts, ticks 12, 15, 18 and 21 give indices 0 to 3; index 2 leads
            // by 4.3 velocity-ticks and sits 2.4 blocks off the predicted spot.
            int index = (tick - 12) / 3;
            if (index >= impacts) {
                return;
            }
            Vec3 focus = target.position().add(target.getDeltaMovement().scale(3.0D + index * 0.65D));
            double offsetAngle = (this.attackCycle + index) * 0.9D;
            Vec3 point = focus.add(Math.cos(offsetAngle) * (1.5D + index * 0.45D), 0.0D, Math.sin(offsetAngle) * (1.5D + index * 0.45D));
            skyImpact(level, warden, point, empowered ? 11.0F : 8.5F, empowered);
        }
    }

    /**
     * Spawns one bolt per tick from tick 16, evenly around the warden at 3 blocks out, each
     * starting with an outward velocity; 10 bolts use ticks 16 through 25.
     */
    private void soulRing(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, int bolts, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick >= 16 && tick < 16 + bolts) {
            int index = tick - 16;
            double angle = (Math.PI * 2.0D / bolts) * index + (empowered ? 0.2D : 0.0D);
            Vec3 origin = center(warden).add(Math.cos(angle) * 3.0D, 0.25D, Math.sin(angle) * 3.0D);
            Vec3 velocity = new Vec3(Math.cos(angle), 0.05D, Math.sin(angle));
            // spawn can return null, in which case that bolt is skipped and nothing is tracked.
            WardenSoulMissile missile = WardenSoulMissile.spawn(warden, target, origin, velocity, 8, empowered ? 6.0F : 4.0F, empowered, 3.0D, empowered ? 0.75D : 0.55D);
            if (missile != null) {
                this.activeSoulMissiles.add(missile);
            }
        }
    }

    /**
     * One soulfire sky impact every 4 ticks from tick 12, zigzagging across the target: with 4
     * impacts the x offsets are -4.4, -2.2, 0 and 2.2 and z alternates +1.8 and -1.8.
     */
    private void soulfireMortar(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick, int impacts, boolean empowered) {
        if (target == null) {
            return;
        }

        if (tick >= 12 && (tick - 12) % 4 == 0) {
            int index = (tick - 12) / 4;
            if (index >= impacts) {
                return;
            }
            Vec3 point = target.position().add((index - impacts / 2.0D) * 2.2D, 0.0D, index % 2 == 0 ? 1.8D : -1.8D);
            skyImpact(level, warden, point, empowered ? 11.5F : 8.5F, true);
            // skyImpact with soulfire already leaves a small pool, so each mortar point gets a
            // second, larger pool on top.
            spawnSoulFirePool(level, point, empowered ? 3.0F : 2.4F, empowered ? 100 : 80, this.currentPhase - 1, warden);
        }
    }

    /**
     * Reuses the empowered stomp timing (ticks 10, 18 and 26 at radius 6.5 and 12 damage) before
     * the ring.
     */
    private void maelstromPummel(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        quakeStep(level, warden, tick, 12.0F, true);
        // The ring starts at tick 30: shifted by 14, ticks 30 to 35 fall in soulRing's window from
        // tick 16, so one of its six bolts fires on each.
        if (tick >= 30) {
            soulRing(level, warden, target, tick - 14, 6, true);
        }
    }

    /**
     * An X of two diagonal lines through the target's position at tick 16, each about 17 blocks
     * long.
     */
    private void sculkGuillotine(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null || tick != 16) {
            return;
        }

        Vec3 focus = target.position();
        performLineStrike(level, warden, focus.add(-6.0D, 0.0D, -6.0D), focus.add(6.0D, 0.0D, 6.0D), 12, 1.4D, 13.0F, 0.7D, true);
        performLineStrike(level, warden, focus.add(-6.0D, 0.0D, 6.0D), focus.add(6.0D, 0.0D, -6.0D), 12, 1.4D, 13.0F, 0.7D, true);
    }

    /**
     * At ticks 10, 18 and 26 the warden teleports to a point 4.5 blocks from the target and swings
     * a cone right away, so the cone is aimed from the new spot.
     */
    private void soulstepMassacre(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 10 || tick == 18 || tick == 26) {
            double angle = (attackCycle + tick) * 0.45D;
            Vec3 destination = target.position().add(Math.cos(angle) * 4.5D, 0.0D, Math.sin(angle) * 4.5D);
            warden.teleportTo(destination.x, destination.y, destination.z);
            performConeStrike(level, warden, target, 7.5D, 4.0D, 12.5F, 0.8D, 68.0D, true);
        }
    }

    /**
     * A plus-shaped cross of two 18-block lines along the world axes through the target, at ticks
     * 18 and 28, each time at the target's current position.
     */
    private void cathedralBreaker(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 18 || tick == 28) {
            Vec3 focus = target.position();
            performLineStrike(level, warden, focus.add(-9.0D, 0.0D, 0.0D), focus.add(9.0D, 0.0D, 0.0D), 14, 1.6D, 14.0F, 0.85D, true);
            performLineStrike(level, warden, focus.add(0.0D, 0.0D, -9.0D), focus.add(0.0D, 0.0D, 9.0D), 14, 1.6D, 14.0F, 0.85D, true);
        }
    }

    /**
     * Two 8-segment lines starting on opposite sides and meeting at the target's position, both at
     * tick 16.
     */
    private void nightmarePincer(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null || tick != 16) {
            return;
        }

        Vec3 focus = target.position();
        performLineStrike(level, warden, focus.add(-8.0D, 0.0D, -4.0D), focus.add(0.0D, 0.0D, 0.0D), 8, 1.5D, 12.0F, 0.7D, true);
        performLineStrike(level, warden, focus.add(8.0D, 0.0D, 4.0D), focus.add(0.0D, 0.0D, 0.0D), 8, 1.5D, 12.0F, 0.7D, true);
    }

    /**
     * Four rows of five pools at ticks 14, 18, 22 and 26; each row is 2.4 blocks apart in x, and
     * its z offset steps -3, -1, 1, 3 around the target's position at that tick.
     */
    private void soulfireCurtain(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick >= 14 && tick <= 26 && (tick - 14) % 4 == 0) {
            Vec3 focus = target.position();
            for (int i = -2; i <= 2; i++) {
                Vec3 point = focus.add(i * 2.4D, 0.0D, ((tick - 14) / 4.0D - 1.5D) * 2.0D);
                spawnSoulFirePool(level, point, 2.4F, 90, 1, warden);
            }
        }
    }

    /**
     * From tick 16 to 23 spawns one missile per tick, eight in all, placed 45 degrees apart on a
     * 5-block circle 7 or 8 blocks above the target and aimed at its mid-body.
     */
    private void hungerConstellation(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick >= 16 && tick <= 23) {
            int index = tick - 16;
            double angle = index * (Math.PI / 4.0D);
            Vec3 origin = target.position().add(Math.cos(angle) * 5.0D, 7.0D + (index % 2), Math.sin(angle) * 5.0D);
            Vec3 velocity = target.position().subtract(origin).add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
            WardenSoulMissile missile = WardenSoulMissile.spawn(warden, target, origin, velocity, 8, 5.0F, true, 2.4D, 0.55D);
            if (missile != null) {
                this.activeSoulMissiles.add(missile);
            }
        }
    }

    /**
     * A random sky impact within 4 blocks of the target on every third tick from 12 to 30, seven
     * impacts in all.
     */
    private void sculkRain(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null || tick < 12 || tick > 30 || tick % 3 != 0) {
            return;
        }

        Vec3 point = target.position().add((warden.getRandom().nextDouble() - 0.5D) * 8.0D, 0.0D, (warden.getRandom().nextDouble() - 0.5D) * 8.0D);
        skyImpact(level, warden, point, 9.5F, true);
    }

    /**
     * Locks a heading at tick 12, then fires an 18-block beam on even ticks 16 to 24 that sweeps
     * from -16 to +16 degrees around it.
     */
    private void blackHeartBeam(ServerLevel level, Warden warden, @Nullable LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 12) {
            this.storedDirection = flatDirection(warden, target);
        }

        if (tick >= 16 && tick <= 24 && tick % 2 == 0) {
            Vec3 start = center(warden);
            // At tick 16 the offset is (16 - 20) * 4 = -16 degrees and at tick 24 it is +16, in
            // 8-degree steps.
            Vec3 sweepDirection = rotateY(this.storedDirection, Math.toRadians((tick - 20) * 4.0D));
            Vec3 end = start.add(sweepDirection.scale(18.0D));
            performLineStrike(level, warden, start, end, 16, 1.6D, 13.0F, 0.85D, true);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, end.x, end.y, end.z, 8, 0.2D, 0.2D, 0.2D, 0.02D);
        }
    }

    /**
     * A 14-segment line strike with a sonic-boom particle at the end point.
     */
    private void performSonicLine(ServerLevel level, Warden warden, Vec3 start, Vec3 end, float damage, double knockback) {
        performLineStrike(level, warden, start, end, 14, 1.2D, damage, knockback, true);
        level.sendParticles(ParticleTypes.SONIC_BOOM, end.x, end.y, end.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Spreads minions evenly on a circle around the warden; the flag is written before the minion
     * enters the level, so boss strikes skip it from its first tick.
     */
    private void summonWardenlings(ServerLevel level, Warden warden, @Nullable LivingEntity target, int count, double radius) {
        for (int i = 0; i < count; i++) {
            double angle = (Math.PI * 2.0D / count) * i;
            Vec3 spawn = warden.position().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            Warden minion = EntityType.WARDEN.create(level);
            if (minion == null) {
                continue;
            }

            minion.moveTo(spawn.x, spawn.y, spawn.z, warden.getYRot(), 0.0F);
            minion.getPersistentData().putBoolean(WARDENLING_KEY, true);
            tuneWardenling(minion);
            if (target != null) {
                minion.setTarget(target);
            }
            level.addFreshEntity(minion);
            spawnSculkBurst(level, spawn, 18, 0.3D);
        }
    }

    /**
     * Sets 30 health, 10 attack damage, at least 0.34 movement speed and one-third scale; each
     * step is skipped if the attribute is missing.
     */
    private void tuneWardenling(Warden minion) {
        AttributeInstance maxHealth = minion.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(30.0D);
            minion.setHealth(30.0F);
        }

        AttributeInstance attackDamage = minion.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.setBaseValue(10.0D);
        }

        AttributeInstance movementSpeed = minion.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.setBaseValue(Math.max(movementSpeed.getBaseValue(), 0.34D));
        }

        AttributeInstance scale = minion.getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.setBaseValue(0.33333334D);
        }
    }

    /**
     * A negative radius-per-tick shrinks the cloud to zero over its lifetime; example: radius 2.4
     * over 80 ticks shrinks by 0.03 per tick.
     */
    private void spawnSoulFirePool(ServerLevel level, Vec3 position, float radius, int duration, int amplifier, Warden owner) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, position.x, position.y + 0.1D, position.z);
        cloud.setOwner(owner);
        cloud.setParticle(ParticleTypes.SOUL_FIRE_FLAME);
        cloud.setRadius(radius);
        cloud.setDuration(duration);
        cloud.setRadiusPerTick(-radius / duration);
        cloud.addEffect(new MobEffectInstance(MobEffects.HARM, 1, amplifier));
        cloud.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0));
        cloud.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, amplifier));
        level.addFreshEntity(cloud);
    }

    /**
     * Strikes along a vertical line from 10 blocks above the point down to it, then leaves either
     * a soulfire pool or a sculk burst at the point.
     */
    private void skyImpact(ServerLevel level, Warden warden, Vec3 point, float damage, boolean soulfire) {
        emitTelegraphLine(level, point.add(0.0D, 10.0D, 0.0D), point, 8);
        performLineStrike(level, warden, point.add(0.0D, 10.0D, 0.0D), point, 10, 1.2D, damage, 0.55D, true);
        if (soulfire) {
            spawnSoulFirePool(level, point, 2.1F, 70, this.currentPhase - 1, warden);
        } else {
            spawnSculkBurst(level, point, 12, 0.18D);
        }
    }

    /**
     * Finds entities in an inflated box, then keeps those within reach and inside the half-angle
     * around the direction from the warden's upper body to the target's feet.
     */
    private void performConeStrike(ServerLevel level, Warden warden, @Nullable LivingEntity target, double reach, double verticalRange, float damage, double knockback, double halfAngleDegrees, boolean applyDebuff) {
        Vec3 center = center(warden);
        Vec3 forward = target != null ? target.position().subtract(center) : warden.getViewVector(1.0F);
        // A zero-length forward vector cannot be normalized, so it falls back to +Z.
        if (forward.lengthSqr() < 0.0001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.normalize();

        AABB area = warden.getBoundingBox().inflate(reach, verticalRange, reach);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> isDamageTarget(warden, living))) {
            Vec3 toEntity = entity.position().subtract(center);
            double distance = toEntity.length();
            // Entities at the exact center are skipped, since their direction cannot be normalized
            // for the angle test.
            if (distance > reach || distance < 0.0001D) {
                continue;
            }

            // The dot product is clamped to -1..1 so rounding cannot push acos to NaN.
            double angle = Math.toDegrees(Math.acos(Mth.clamp(forward.dot(toEntity.normalize()), -1.0D, 1.0D)));
            if (angle <= halfAngleDegrees) {
                damageEntity(warden, entity, damage, knockback, applyDebuff);
            }
        }

        spawnSculkBurst(level, center.add(forward.scale(reach * 0.5D)), 10, 0.16D);
    }

    /**
     * The box gives a cheap first pass; the distance check then trims the corners to a sphere
     * measured from each entity's feet.
     */
    private void performRadialStrike(ServerLevel level, Warden warden, Vec3 strikeCenter, double radius, double verticalRange, float damage, double knockback, boolean applyDebuff) {
        AABB area = new AABB(strikeCenter.x - radius, strikeCenter.y - verticalRange, strikeCenter.z - radius, strikeCenter.x + radius, strikeCenter.y + verticalRange, strikeCenter.z + radius);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> isDamageTarget(warden, living))) {
            if (entity.position().distanceTo(strikeCenter) <= radius) {
                damageEntity(warden, entity, damage, knockback, applyDebuff);
            }
        }

        level.sendParticles(ParticleTypes.SOUL, strikeCenter.x, strikeCenter.y + 0.2D, strikeCenter.z, 14, radius * 0.12D, 0.18D, radius * 0.12D, 0.02D);
        spawnSculkBurst(level, strikeCenter, 16, 0.24D);
    }

    /**
     * Samples steps + 1 points from start to end inclusive and hits everything within the radius
     * of each; an entity near several samples gets repeated hurt calls, and damageEntity skips
     * knockback whenever hurt returns false.
     */
    private void performLineStrike(ServerLevel level, Warden warden, Vec3 start, Vec3 end, int steps, double radius, float damage, double knockback, boolean applyDebuff) {
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.lerp(end, i / (double) steps);
            AABB area = new AABB(point.x - radius, point.y - radius, point.z - radius, point.x + radius, point.y + radius, point.z + radius);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, living -> isDamageTarget(warden, living))) {
                if (entity.position().distanceTo(point) <= radius) {
                    damageEntity(warden, entity, damage, knockback, applyDebuff);
                }
            }
            level.sendParticles(TELEGRAPH_RED_SMALL, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.sendParticles(ParticleTypes.SCULK_CHARGE_POP, point.x, point.y, point.z, 1, 0.04D, 0.04D, 0.04D, 0.0D);
        }
    }

    /**
     * Excludes the warden itself, dead and allied entities, flagged minions, and players in
     * creative or spectator mode.
     */
    private boolean isDamageTarget(Warden warden, LivingEntity entity) {
        if (entity == warden || !entity.isAlive() || entity.isAlliedTo(warden)) {
            return false;
        }

        if (entity instanceof Warden other && other.getPersistentData().getBoolean(WARDENLING_KEY)) {
            return false;
        }

        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }

        return true;
    }

    /**
     * Knockback and debuffs apply only when hurt reports the hit landed; the push points away from
     * the warden's feet with a 0.16 upward lift.
     */
    private void damageEntity(Warden warden, LivingEntity entity, float damage, double knockback, boolean applyDebuff) {
        if (!entity.hurt(warden.damageSources().mobAttack(warden), damage)) {
            return;
        }

        Vec3 push = safeNormalize(entity.position().subtract(warden.position())).scale(knockback).add(0.0D, 0.16D, 0.0D);
        entity.setDeltaMovement(entity.getDeltaMovement().add(push));

        if (applyDebuff) {
            entity.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
            // Slowness amplifier is the phase minus one, so phase two applies level II slowness.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, this.currentPhase - 1));
        }
    }

    private void emitTelegraphBurst(ServerLevel level, Vec3 center, int count, double spread) {
        level.sendParticles(TELEGRAPH_RED, center.x, center.y, center.z, count, spread, spread, spread, 0.01D);
    }

    /**
     * Places one particle at each of the evenly spaced angles, lifted 0.1 above the center's
     * height.
     */
    private void emitTelegraphCircle(ServerLevel level, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0D * i) / points;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(TELEGRAPH_RED_SMALL, x, center.y + 0.1D, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    /**
     * Emits points + 1 particles so both end points are drawn.
     */
    private void emitTelegraphLine(ServerLevel level, Vec3 start, Vec3 end, int points) {
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.lerp(end, i / (double) points);
            level.sendParticles(TELEGRAPH_RED_SMALL, point.x, point.y, point.z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    /**
     * Rays step by a quarter of the half-angle but never less than 14 degrees; at 68 degrees the
     * step is 17, giving nine rays from -68 to +68.
     */
    private void emitTelegraphCone(ServerLevel level, Warden warden, @Nullable LivingEntity target, double reach, double halfAngleDegrees) {
        Vec3 center = center(warden);
        Vec3 forward = flatDirection(warden, target);
        for (double angle = -halfAngleDegrees; angle <= halfAngleDegrees; angle += Math.max(halfAngleDegrees / 4.0D, 14.0D)) {
            Vec3 direction = rotateY(forward, Math.toRadians(angle));
            emitTelegraphLine(level, center, center.add(direction.scale(reach)), 7);
        }
    }

    /**
     * Always emits at least 4 soul particles, one for every three sculk pops.
     */
    private void spawnSculkBurst(ServerLevel level, Vec3 center, int count, double spread) {
        level.sendParticles(ParticleTypes.SCULK_CHARGE_POP, center.x, center.y + 0.1D, center.z, count, spread, spread, spread, 0.02D);
        level.sendParticles(ParticleTypes.SOUL, center.x, center.y + 0.1D, center.z, Math.max(4, count / 3), spread * 0.75D, spread * 0.75D, spread * 0.75D, 0.01D);
    }

    /**
     * Halves the current velocity before adding the push, so repeated calls settle at twice the
     * speed value.
     */
    private void rushToward(Warden warden, LivingEntity target, double speed) {
        Vec3 direction = safeNormalize(target.position().subtract(warden.position()));
        warden.setDeltaMovement(warden.getDeltaMovement().scale(0.5D).add(direction.scale(speed)));
    }

    /**
     * Skips the pull when the entity is already at the target point, since that direction has no
     * length.
     */
    private void pullEntity(LivingEntity entity, Vec3 target, double strength) {
        Vec3 direction = target.subtract(entity.position());
        if (direction.lengthSqr() < 0.0001D) {
            return;
        }
        entity.setDeltaMovement(entity.getDeltaMovement().add(direction.normalize().scale(strength)));
    }

    /**
     * Aims at 55 percent of the target's height, or the warden's own lower body when there is no
     * target.
     */
    private Vec3 focusPoint(Warden warden, @Nullable LivingEntity target) {
        return target != null ? target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D) : groundCenter(warden);
    }

    /**
     * A fixed 1.8-block lift from the feet, used as the origin for cones, beams and sonic lines.
     */
    private Vec3 center(Warden warden) {
        return warden.position().add(0.0D, 1.8D, 0.0D);
    }

    private Vec3 groundCenter(Warden warden) {
        return warden.position().add(0.0D, 0.5D, 0.0D);
    }

    /**
     * Drops the vertical part so attack headings stay level; a zero result falls back to +Z.
     */
    private Vec3 flatDirection(Warden warden, @Nullable LivingEntity target) {
        Vec3 direction = target != null ? target.position().subtract(warden.position()) : warden.getViewVector(1.0F);
        direction = new Vec3(direction.x, 0.0D, direction.z);
        return safeNormalize(direction);
    }

    /**
     * Turns the heading a quarter turn in the horizontal plane; a heading of (0, 0, 1) gives (-1,
     * 0, 0).
     */
    private Vec3 rightVector(Vec3 forward) {
        return safeNormalize(new Vec3(-forward.z, 0.0D, forward.x));
    }

    /**
     * Rotates about the vertical axis and leaves the Y component unchanged.
     */
    private Vec3 rotateY(Vec3 vector, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(vector.x * cos - vector.z * sin, vector.y, vector.x * sin + vector.z * cos);
    }

    /**
     * Used wherever a direction may be zero length; such vectors become +Z instead of failing to
     * normalize.
     */
    private Vec3 safeNormalize(Vec3 vector) {
        return vector.lengthSqr() < 0.0001D ? new Vec3(0.0D, 0.0D, 1.0D) : vector.normalize();
    }
}
