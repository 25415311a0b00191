/*
 * Runs a two-phase boss fight for one WitherBoss, driven each server tick by an outside caller
 * through onJoin, beforeIncomingDamage and tick. The damage hook never lets a hit take the wither
 * below the phase-two threshold or to zero. Instead it raises pending flags, and tick turns them
 * into scripted cinematics that lock the wither's AI, pin it in place and send title or dialogue
 * text. Outside cinematics, tick builds a short queue of attack patterns from the target's
 * distance and stance. It then plays one pattern at a time, tick by tick, with a cooldown between
 * patterns. All patterns share the same strike, skull, telegraph-particle and vector helpers.
 */
package com.dravevel.unknownhorrors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3f;

final class WitherEncounterState {
    /**
     * Maximum health the boss is held at. ensureBossStats rescales current health whenever the
     * attribute's base value drifts from this.
     */
    private static final double BOSS_HEALTH = 500.0;
    /**
     * Half of BOSS_HEALTH. Phase-one damage is capped so that health lands exactly here, which
     * starts the phase-two cinematic.
     */
    private static final float PHASE_TWO_THRESHOLD = 250.0f;
    /**
     * Search radius for a replacement player target when the wither's own target is not usable.
     */
    private static final double TARGET_RANGE = 64.0;
    /**
     * Radius passed to BossCinematics for titles and dialogue, wider than TARGET_RANGE so nearby
     * onlookers also receive the text.
     */
    private static final double CINEMATIC_RANGE = 96.0;
    /**
     * Phase-two chase impulse per tick, against 0.07 in phase one.
     */
    private static final double PHASE_TWO_CHASE_SPEED = 0.10;
    /**
     * Red dust used for every warning marker and slash trail. TELEGRAPH_RED_SMALL is a darker,
     * smaller variant for lines and weapon bursts.
     */
    private static final DustParticleOptions TELEGRAPH_RED = new DustParticleOptions(new Vector3f(0.95f, 0.07f, 0.07f), 1.15f);
    private static final DustParticleOptions TELEGRAPH_RED_SMALL = new DustParticleOptions(new Vector3f(0.72f, 0.03f, 0.03f), 0.8f);

    /**
     * Sent as intro dialogue. The same list is passed to estimateDialogueDuration so that the
     * intro cinematic lasts as long as the text.
     */
    private static final List<String> INTRO_LINES = List.of(
            "You summoned me, that means one thing.",
            "You must have killed over a hundred of my servants. Why..?",
            "You already know that I am a force of destruction, and you don't seem like the kind to wreck destruction among the land",
            "So hear my words. If you take one swing, I will kill you."
    );

    /**
     * Sent only once the phase-two cinematic reaches tick 100. Its estimated length is added after
     * that 100-tick lead-in.
     */
    private static final List<String> PHASE_TWO_LINES = List.of(
            "I see now, your intention behind summoning me",
            "You wake me only to put me to sleep again, over and over, just because something I have, you want.",
            "You are a despicable asshole, and you know that."
    );

    /**
     * Death dialogue, sent with the slower custom timing below instead of the BossCinematics
     * defaults.
     */
    private static final List<String> DEATH_LINES = List.of(
            "It appears I was too weak, even for a human.",
            "What... Are... You..?"
    );
    /**
     * The same three timing values go to both estimateDialogueDuration and sendDialogue for the
     * death lines, so the estimated and shown lengths agree.
     */
    private static final int DEATH_DIALOGUE_CHAR_INTERVAL = 3;
    private static final int DEATH_DIALOGUE_HOLD_TICKS = 48;
    private static final int DEATH_DIALOGUE_GAP_TICKS = 18;

    /**
     * Sword projectiles spawned by launchSwordVolley. Each is ticked once per boss tick and
     * dropped when its tick returns false.
     */
    private final List<ConstructSwordProjectile> activeSwordProjectiles = new ArrayList<>();

    /**
     * False only before the first onJoin. It separates a first join, which decides heal-to-full
     * and the intro, from later rejoins.
     */
    private boolean initialized;
    private boolean introPlayed;
    private boolean phaseTwo;
    /**
     * Set by beforeIncomingDamage or by the health check in tick, and cleared when tick starts the
     * matching cinematic.
     */
    private boolean pendingPhaseTwo;
    private boolean pendingDeath;
    /**
     * Counts down the 36-tick burst that follows the phase-two cinematic. While it is above zero,
     * no attack runs.
     */
    private int transitionTicks;
    /**
     * Ticks until the next attack may start. It only counts down while no attack, cinematic or
     * transition is running, so the first attack waits 60 idle ticks.
     */
    private int attackCooldown = 60;
    /**
     * Index into the current attack. It is 0 on the attack's first tick and reaches duration() - 1
     * on its last.
     */
    private int attackTick;
    private WitherAttackPattern currentAttack;
    /**
     * Pattern that finished most recently. queueAttack refuses it, so the plan built right after
     * it can never begin by repeating it.
     */
    private WitherAttackPattern lastAttack;
    /**
     * Planned attacks, consumed from the front. Building a new plan clears it, as do joins and
     * cinematics.
     */
    private final List<WitherAttackPattern> queuedAttacks = new ArrayList<>();
    private WitherAttackPattern.AttackCategory lastCategory = WitherAttackPattern.AttackCategory.WITHER_SKULL;
    /**
     * Raised by each successful queueAttack. It is used as a rotating start offset in the pattern
     * searches and as one input to the strafe side.
     */
    private int attackCycle;
    /**
     * Heading used by bedrockDash. startAttack seeds it from the view vector, and the pattern
     * locks it at tick 8.
     */
    private Vec3 dashDirection = Vec3.ZERO;
    private WitherCinematicState cinematicState = WitherCinematicState.NONE;
    /**
     * cinematicTick counts up from 0 against cinematicDuration. cinematicAnchor is the position
     * the wither is held at while the cinematic runs.
     */
    private int cinematicTick;
    private int cinematicDuration;
    private Vec3 cinematicAnchor = Vec3.ZERO;
    /**
     * Ensures the phase-two dialogue is sent once, even though the tick >= 100 check stays true
     * for the rest of that cinematic.
     */
    private boolean phaseTwoDialogueSent;

    /**
     * Sets up the wither each time it enters a level. Health is only refilled on the first join of
     * a freshly spawned wither, and one loaded from disk keeps its ratio of health to max.
     * Example: a saved wither at 150 of 300 max comes back at 250 of 500.
     */
    void onJoin(WitherBoss wither, boolean loadedFromDisk) {
        ensureBossStats(wither, !loadedFromDisk && !this.initialized);
        // AI is turned back on at every join. If a cinematic is still marked active, tickCinematic
        // re-engages the lock on its next run.
        releaseWitherLock(wither);
        if (!this.initialized) {
            // A wither loaded from disk counts its intro as already played. A freshly spawned one
            // plays the intro on the first tick that resolveTarget finds a target.
            this.introPlayed = loadedFromDisk;
        }
        this.initialized = true;
        // The phase is derived from the current health, so a wither reloaded at or below 250
        // resumes in phase two. In that case its cooldown is cut to at most 35 ticks.
        this.phaseTwo = wither.getHealth() <= PHASE_TWO_THRESHOLD;
        if (this.phaseTwo) {
            this.attackCooldown = Math.min(this.attackCooldown, 35);
        }
        // Any plan built before this join is discarded, because it may have been chosen for the
        // other phase or for a different distance.
        this.queuedAttacks.clear();
    }

    /**
     * Reshapes each incoming hit so that phase change and death happen through cinematics. While
     * any cinematic runs, the hit deals nothing. In phase one a crossing hit is cut to land
     * exactly on the threshold. Example: at 300 health, an 80-damage hit would leave 220, so it
     * becomes 50 and leaves 250 with pendingPhaseTwo set. At exactly 250 the capped amount is 0,
     * so repeated hits before the cinematic starts change nothing.
     */
    void beforeIncomingDamage(WitherBoss wither, LivingIncomingDamageEvent event) {
        if (this.cinematicState != WitherCinematicState.NONE) {
            event.setAmount(0.0f);
            event.setInvulnerabilityTicks(10);
            return;
        }

        if (!this.phaseTwo) {
            final float projectedHealth = wither.getHealth() - event.getAmount();
            if (projectedHealth <= PHASE_TWO_THRESHOLD) {
                final float cappedDamage = Math.max(0.0f, wither.getHealth() - PHASE_TWO_THRESHOLD);
                event.setAmount(cappedDamage);
                this.pendingPhaseTwo = true;
                // The phase-one branch returns here, so a phase-one hit can never reach the lethal
                // check below.
                event.setInvulnerabilityTicks(8);
                return;
            }
        }

        final float projectedHealth = wither.getHealth() - event.getAmount();
        // Every lethal hit is capped, a second one before the death cinematic starts too; the
        // cinematic's own end kills the wither without passing through here.
        if (projectedHealth <= 0.0f) {
            // Example: at 10 health, a 15-damage hit is reduced to 9, leaving 1 health and
            // pendingDeath set.
            event.setAmount(Math.max(0.0f, wither.getHealth() - 1.0f));
            this.pendingDeath = true;
            event.setInvulnerabilityTicks(10);
            return;
        }

        // Shorter invulnerability in phase two lets hits land more often than the 8 ticks of phase
        // one.
        event.setInvulnerabilityTicks(this.phaseTwo ? 5 : 8);
    }

    /**
     * Runs once per server tick and does at most one stage per call, in priority order: cinematic,
     * pending phase change, pending death, transition, current attack, then cooldown and the
     * choice of a new attack. Each stage returns early, so for example an attack never starts on
     * the tick a cinematic ends.
     */
    void tick(ServerLevel level, WitherBoss wither) {
        // Called without healing on every tick, so a max-health change from elsewhere is rescaled
        // back to 500 while the health ratio is kept.
        ensureBossStats(wither, false);
        // Runs before every early return, so projectiles that are already flying keep moving
        // during cinematics and transitions.
        this.activeSwordProjectiles.removeIf(projectile -> !projectile.tick(level, wither));

        // Catches health that has reached the threshold by any path. The 0.01 slack covers float
        // rounding at exactly 250.
        if (!this.phaseTwo && wither.getHealth() <= PHASE_TWO_THRESHOLD + 0.01f) {
            this.pendingPhaseTwo = true;
        }

        // The target is resolved before the cinematic check, so startIntro can set the INTRO state
        // and the same call already runs its first cinematic tick.
        final LivingEntity target = resolveTarget(level, wither);
        if (!this.introPlayed && target != null) {
            startIntro(level, wither);
        }

        if (this.cinematicState != WitherCinematicState.NONE) {
            tickCinematic(level, wither, target);
            return;
        }

        if (this.pendingPhaseTwo && !this.phaseTwo) {
            startPhaseTwoCinematic(level, wither);
            return;
        }

        if (this.pendingDeath) {
            startDeathCinematic(level, wither);
            return;
        }

        if (this.transitionTicks > 0) {
            tickTransition(level, wither, target);
            this.transitionTicks--;
            return;
        }

        if (this.currentAttack != null) {
            // executeAttack gets the tick before the increment, and the attack ends once
            // attackTick reaches duration(). Example: a 30-tick pattern runs ticks 0 to 29.
            executeAttack(level, wither, target, this.currentAttack, this.attackTick);
            this.attackTick++;
            if (this.attackTick >= this.currentAttack.duration()) {
                finishAttack(wither);
            }
            return;
        }

        if (this.attackCooldown > 0) {
            // The cooldown only counts down while idle, so transition and attack ticks do not use
            // it up.
            this.attackCooldown--;
        }

        if (target != null) {
            keepPressureOnTarget(wither, target);
            // No attack starts while EpicFightCompat.isInaction reports true for the wither. The
            // cooldown stays at zero, so an attack begins on the first tick that check is false.
            if (this.attackCooldown <= 0 && !EpicFightCompat.isInaction(wither)) {
                startAttack(wither, pickNextAttack(wither, target));
            }
        }
    }

    /**
     * Forces the max-health base value to BOSS_HEALTH. It either refills health or keeps the old
     * health fraction. The oldMax floor of 1 avoids dividing by zero. Example: at base 300 and
     * health 150, the ratio is 0.5 and the new health is 250. The clamp keeps the result between 1
     * and 500, so rescaling can never kill the wither.
     */
    private void ensureBossStats(WitherBoss wither, boolean healToFull) {
        final AttributeInstance maxHealth = wither.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        final double oldMax = Math.max(1.0, maxHealth.getBaseValue());
        if (Math.abs(oldMax - BOSS_HEALTH) > 0.01) {
            final double ratio = Mth.clamp(wither.getHealth() / (float) oldMax, 0.0f, 1.0f);
            maxHealth.setBaseValue(BOSS_HEALTH);
            final float newHealth = healToFull ? (float) BOSS_HEALTH : (float) (ratio * BOSS_HEALTH);
            wither.setHealth(Mth.clamp(newHealth, 1.0f, (float) BOSS_HEALTH));
        } else if (healToFull) {
            wither.setHealth((float) BOSS_HEALTH);
        }
    }

    /**
     * Keeps the wither's current target if it is still usable, which includes any living
     * non-player mob. Otherwise it takes the nearest player within 64 blocks who is in neither
     * creative nor spectator mode, and stores that player as the wither's target. It returns null
     * when there is neither.
     */
    private LivingEntity resolveTarget(ServerLevel level, WitherBoss wither) {
        final LivingEntity target = wither.getTarget();
        if (isValidTarget(target)) {
            return target;
        }

        final Player nearestPlayer = level.getNearestPlayer(wither.getX(), wither.getY(), wither.getZ(), TARGET_RANGE, entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator());
        if (nearestPlayer != null && !nearestPlayer.isCreative() && !nearestPlayer.isSpectator()) {
            wither.setTarget(nearestPlayer);
            return nearestPlayer;
        }

        return null;
    }

    /**
     * Null and dead entities fail. Players fail in creative or spectator mode. Any other living
     * entity passes.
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
     * Holds the wither at a preferred distance that depends on phase and on the stance
     * EpicFightCompat reports. Example: in phase two against a SHIELDED target, the distance is
     * 9.5 + 2.5 = 12, so the wither chases while the squared distance is above 144. Inside that
     * range, phase two strafes around shielded, heavy or polearm targets. Phase one simply drifts.
     */
    private void keepPressureOnTarget(WitherBoss wither, LivingEntity target) {
        final double distanceSq = wither.distanceToSqr(target);
        final EpicFightCompat.TargetStance stance = EpicFightCompat.classifyTarget(target);
        final double baseDistance = this.phaseTwo ? 9.5 : 13.0;
        final double stanceOffset = switch (stance) {
            case HEAVY, SHIELDED -> 2.5;
            case POLEARM -> 2.0;
            case RANGED -> -1.0;
            default -> 0.0;
        };
        final double preferredDistance = baseDistance + stanceOffset;
        if (distanceSq > preferredDistance * preferredDistance) {
            // Aims 2 blocks above the target's feet, so the wither closes in while staying above
            // the target.
            nudgeToward(wither, target.position().add(0.0, 2.0, 0.0), this.phaseTwo ? PHASE_TWO_CHASE_SPEED : 0.07);
        } else if (this.phaseTwo && (stance == EpicFightCompat.TargetStance.SHIELDED
                || stance == EpicFightCompat.TargetStance.HEAVY
                || stance == EpicFightCompat.TargetStance.POLEARM)) {
            strafeAroundTarget(wither, target, 0.08);
        }
    }

    /**
     * Starts the intro cinematic. Its duration is the title estimate plus the dialogue estimate
     * plus 20 spare ticks. Any running attack and the plan are dropped, and the AI lock is engaged
     * before the title and dialogue are sent.
     */
    private void startIntro(ServerLevel level, WitherBoss wither) {
        this.introPlayed = true;
        this.cinematicState = WitherCinematicState.INTRO;
        this.cinematicTick = 0;
        this.cinematicDuration = BossCinematics.estimateTitleDuration("GODFORSAKEN CONSTRUCT", "THE WITHER")
                + BossCinematics.estimateDialogueDuration(INTRO_LINES)
                + 20;
        this.cinematicAnchor = wither.position();
        this.currentAttack = null;
        this.attackTick = 0;
        this.queuedAttacks.clear();
        engageWitherLock(wither);

        BossCinematics.sendTitle(level, wither, CINEMATIC_RANGE, "GODFORSAKEN CONSTRUCT", "THE WITHER");
        BossCinematics.sendDialogue(level, wither, CINEMATIC_RANGE, "THE WITHER", INTRO_LINES);
    }

    /**
     * Starts the phase-two cinematic: 100 silent ticks, then the dialogue that tickCinematic sends
     * at tick 100, then 12 extra ticks. The phase itself only flips when the cinematic ends, in
     * activatePhaseTwo.
     */
    private void startPhaseTwoCinematic(ServerLevel level, WitherBoss wither) {
        this.pendingPhaseTwo = false;
        this.cinematicState = WitherCinematicState.PHASE_TWO;
        this.cinematicTick = 0;
        this.cinematicDuration = 100 + BossCinematics.estimateDialogueDuration(PHASE_TWO_LINES) + 12;
        this.cinematicAnchor = wither.position();
        this.currentAttack = null;
        this.attackTick = 0;
        this.queuedAttacks.clear();
        this.dashDirection = Vec3.ZERO;
        this.phaseTwoDialogueSent = false;
        this.attackCooldown = 0;
        engageWitherLock(wither);
    }

    /**
     * Starts the death cinematic. The dialogue goes out at once with the slow death timing, and 24
     * ticks are added after it before finishWitherDeath runs.
     */
    private void startDeathCinematic(ServerLevel level, WitherBoss wither) {
        this.pendingDeath = false;
        this.cinematicState = WitherCinematicState.DEATH;
        this.cinematicTick = 0;
        this.cinematicDuration = BossCinematics.estimateDialogueDuration(DEATH_LINES, DEATH_DIALOGUE_CHAR_INTERVAL, DEATH_DIALOGUE_HOLD_TICKS, DEATH_DIALOGUE_GAP_TICKS) + 24;
        this.cinematicAnchor = wither.position();
        this.currentAttack = null;
        this.attackTick = 0;
        this.queuedAttacks.clear();
        this.dashDirection = Vec3.ZERO;
        engageWitherLock(wither);

        BossCinematics.sendDialogue(level, wither, CINEMATIC_RANGE, "THE WITHER", DEATH_LINES, DEATH_DIALOGUE_CHAR_INTERVAL, DEATH_DIALOGUE_HOLD_TICKS, DEATH_DIALOGUE_GAP_TICKS);
    }

    /**
     * Pins the wither to a point that bobs around cinematicAnchor. The amplitude is 0.15 blocks,
     * and one period takes about 2π / 0.08 ≈ 79 ticks. The particle count cycles from 3 to 6. The
     * counter is incremented first, so the first cinematic tick counts as 1.
     */
    private void tickCinematic(ServerLevel level, WitherBoss wither, LivingEntity target) {
        this.cinematicTick++;
        freezeWither(wither, this.cinematicAnchor.add(0.0, Math.sin(this.cinematicTick * 0.08) * 0.15, 0.0));
        emitTelegraphBurst(level, center(wither), 3 + (this.cinematicTick % 4), 0.12);

        if (this.cinematicState == WitherCinematicState.PHASE_TWO) {
            if (!this.phaseTwoDialogueSent && this.cinematicTick >= 100) {
                this.phaseTwoDialogueSent = true;
                BossCinematics.sendDialogue(level, wither, CINEMATIC_RANGE, "THE WITHER", PHASE_TWO_LINES);
            }

            // On the last tick the lock is released before activatePhaseTwo, so the wither regains
            // its AI as phase two begins.
            if (this.cinematicTick >= this.cinematicDuration) {
                this.cinematicState = WitherCinematicState.NONE;
                this.phaseTwoDialogueSent = false;
                releaseWitherLock(wither);
                activatePhaseTwo(level, wither);
            }
            return;
        }

        if (this.cinematicState == WitherCinematicState.DEATH) {
            if (this.cinematicTick >= this.cinematicDuration) {
                // finishWitherDeath clears the state and kills the wither itself.
                finishWitherDeath(wither);
            }
            return;
        }

        // Only INTRO reaches here. It just releases the lock and hands control back to the attack
        // loop.
        if (this.cinematicTick >= this.cinematicDuration) {
            this.cinematicState = WitherCinematicState.NONE;
            releaseWitherLock(wither);
        }
    }

    private void activatePhaseTwo(ServerLevel level, WitherBoss wither) {
        this.phaseTwo = true;
        this.transitionTicks = 36;
        this.currentAttack = null;
        this.attackTick = 0;
        this.dashDirection = Vec3.ZERO;
        this.attackCooldown = 30;
        this.queuedAttacks.clear();

        level.explode(wither, wither.getX(), wither.getY() + 1.5, wither.getZ(), 4.0f, Level.ExplosionInteraction.MOB);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, wither.getX(), wither.getY() + 1.5, wither.getZ(), 70, 1.6, 1.2, 1.6, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, wither.getX(), wither.getY() + 1.5, wither.getZ(), 45, 1.4, 1.0, 1.4, 0.01);
        level.playSound(null, wither.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0f, 1.15f);
        wither.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 0));
        wither.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1200, 0));
    }

    /**
     * Receives transitionTicks before tick decrements it, so it sees the values 36 down to 1. The
     * modulo-6 check fires at 36, 30, 24, 18, 12 and 6, giving six radial strikes. At 18 it also
     * fires six skulls 60° apart, and indices 0, 2 and 4 are dangerous.
     */
    private void tickTransition(ServerLevel level, WitherBoss wither, LivingEntity target) {
        if (target != null) {
            nudgeToward(wither, target.position().add(0.0, 3.0, 0.0), 0.05);
        } else {
            // Without a target, the wither keeps 75% of its velocity and gains a small lift each
            // tick.
            wither.setDeltaMovement(wither.getDeltaMovement().scale(0.75).add(0.0, 0.05, 0.0));
        }

        if ((this.transitionTicks % 6) == 0) {
            performRadialStrike(level, wither, center(wither), 5.0, 6.0, 8.0f, 0.8, null, true);
        }

        if (this.transitionTicks == 18) {
            spawnRadialSkulls(level, wither, center(wither), flatDirection(wither, target), 6, 360.0, true);
        }
    }

    /**
     * Builds a plan when the queue is empty. If every search came back empty, it queues a fixed
     * fallback for the current phase. The fallback can itself be refused when it was the last
     * attack, or already queued, which leaves the queue empty.
     */
    private WitherAttackPattern pickNextAttack(WitherBoss wither, LivingEntity target) {
        if (this.queuedAttacks.isEmpty()) {
            buildAttackPlan(wither, target);
        }
        if (this.queuedAttacks.isEmpty()) {
            queueAttack(this.phaseTwo ? WitherAttackPattern.SKULL_RING : WitherAttackPattern.TRI_SKULL_BURST);
        }

        // The front entry is taken, so patterns run in the order they were queued.
        final WitherAttackPattern chosen = this.queuedAttacks.remove(0);
        this.lastCategory = chosen.category();
        return chosen;
    }

    /**
     * Replans from the target's stance and distance. Without a target, the distance is taken as
     * 18. If the phase-specific builder queued nothing, it tries one wildcard from the whole phase
     * pool.
     */
    private void buildAttackPlan(WitherBoss wither, LivingEntity target) {
        this.queuedAttacks.clear();
        final EpicFightCompat.TargetStance stance = EpicFightCompat.classifyTarget(target);
        final double distance = target == null ? 18.0 : wither.distanceTo(target);
        if (this.phaseTwo) {
            buildPhaseTwoPlan(wither, stance, distance);
        } else {
            buildPhaseOnePlan(stance, distance);
        }
        if (this.queuedAttacks.isEmpty()) {
            final List<WitherAttackPattern> pool = this.phaseTwo ? WitherAttackPattern.phaseTwoPatterns() : WitherAttackPattern.phaseOnePatterns();
            queueNextWitherWildcard(pool, distance);
        }
    }

    /**
     * Chooses a category order from distance, where beyond 22 blocks skulls come first whatever
     * the stance, or else from stance. It queues at most one pattern per category in that order
     * and then one wildcard. A phase-one plan therefore holds at most four attacks.
     */
    private void buildPhaseOnePlan(EpicFightCompat.TargetStance stance, double distance) {
        final List<WitherAttackPattern> pool = WitherAttackPattern.phaseOnePatterns();
        final List<WitherAttackPattern.AttackCategory> priorities = distance > 22.0
                ? List.of(
                WitherAttackPattern.AttackCategory.WITHER_SKULL,
                WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON
        ) : switch (stance) {
            case SHIELDED, HEAVY -> List.of(
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON,
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.WITHER_SKULL
            );
            case POLEARM -> List.of(
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.WITHER_SKULL,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON
            );
            case RANGED -> List.of(
                    WitherAttackPattern.AttackCategory.WITHER_SKULL,
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON
            );
            case DUELIST -> List.of(
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON,
                    WitherAttackPattern.AttackCategory.WITHER_SKULL
            );
            default -> List.of(
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.WITHER_SKULL,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON
            );
        };

        for (WitherAttackPattern.AttackCategory category : priorities) {
            queueNextWitherPattern(pool, category, distance);
        }
        queueNextWitherWildcard(pool, distance);
    }

    /**
     * Queues up to three special picks: one when EpicFightCompat.isGhost is true, one when
     * isArmorActivated is true within 16 blocks, and one beyond 24 blocks. It then adds one
     * pattern per category in stance order, one of three set finishers, and one wildcard, for at
     * most eight. queueAttack drops repeats, so shared options such as BEDROCK_DASH appear once at
     * most.
     */
    private void buildPhaseTwoPlan(WitherBoss wither, EpicFightCompat.TargetStance stance, double distance) {
        final List<WitherAttackPattern> pool = WitherAttackPattern.phaseTwoPatterns();

        if (EpicFightCompat.isGhost(wither)) {
            queueSpecificWitherPattern(pool, distance,
                    WitherAttackPattern.WITHER_LEGION,
                    WitherAttackPattern.NECROTIC_RELOCATION,
                    WitherAttackPattern.BEDROCK_DASH);
        }
        if (EpicFightCompat.isArmorActivated(wither) && distance < 16.0) {
            queueSpecificWitherPattern(pool, distance,
                    WitherAttackPattern.GRAVITY_WELL,
                    WitherAttackPattern.ARMORY_STORM,
                    WitherAttackPattern.MACE_CRATER,
                    WitherAttackPattern.BEDROCK_DASH);
        }
        if (distance > 24.0) {
            queueSpecificWitherPattern(pool, distance,
                    WitherAttackPattern.BLUE_SKULL_SNIPER,
                    WitherAttackPattern.SKULL_WALL,
                    WitherAttackPattern.CROSSFIRE_VOLLEY,
                    WitherAttackPattern.SKYFALL_BARRAGE,
                    WitherAttackPattern.BEDROCK_DASH);
        }

        final List<WitherAttackPattern.AttackCategory> priorities = distance > 24.0
                ? List.of(
                WitherAttackPattern.AttackCategory.WITHER_SKULL,
                WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON,
                WitherAttackPattern.AttackCategory.NETHERITE_WEAPON
        ) : switch (stance) {
            case SHIELDED -> List.of(
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON,
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.WITHER_SKULL
            );
            case HEAVY, DUELIST -> List.of(
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON,
                    WitherAttackPattern.AttackCategory.WITHER_SKULL
            );
            case POLEARM -> List.of(
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.WITHER_SKULL,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON
            );
            case RANGED -> List.of(
                    WitherAttackPattern.AttackCategory.WITHER_SKULL,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON,
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON
            );
            default -> List.of(
                    WitherAttackPattern.AttackCategory.WITHER_SKULL,
                    WitherAttackPattern.AttackCategory.NETHERITE_WEAPON,
                    WitherAttackPattern.AttackCategory.MOVEMENT_SUMMON
            );
        };

        for (WitherAttackPattern.AttackCategory category : priorities) {
            queueNextWitherPattern(pool, category, distance);
        }

        queueSpecificWitherPattern(pool, distance,
                WitherAttackPattern.BEDROCK_DASH,
                WitherAttackPattern.OBLIVION_BROADSIDE,
                WitherAttackPattern.CRUSHING_DESCENT);
        queueNextWitherWildcard(pool, distance);
    }

    /**
     * Adds a pattern only if it is not null, not already queued, not the last finished attack, and
     * belongs to the current phase according to phase(). Each success advances attackCycle, so the
     * next search in the same plan starts from a different index.
     */
    private boolean queueAttack(WitherAttackPattern pattern) {
        if (pattern == null || this.queuedAttacks.contains(pattern) || pattern == this.lastAttack) {
            return false;
        }
        if ((!this.phaseTwo && pattern.phase() == 1) || (this.phaseTwo && pattern.phase() == 2)) {
            this.queuedAttacks.add(pattern);
            this.attackCycle++;
            return true;
        }
        return false;
    }

    /**
     * Scans the pool in rotated order for the first pattern of the given category that suits the
     * distance and is accepted. Example: with a pool of 10 and attackCycle 13, the scan visits
     * indices 3 to 9 and then 0 to 2.
     */
    private boolean queueNextWitherPattern(List<WitherAttackPattern> pool, WitherAttackPattern.AttackCategory category, double distance) {
        if (pool.isEmpty()) {
            return false;
        }

        for (int i = 0; i < pool.size(); i++) {
            final WitherAttackPattern candidate = pool.get((this.attackCycle + i) % pool.size());
            if (candidate.category() == category && isWitherPatternSuitable(candidate, distance) && queueAttack(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rotated scan as queueNextWitherPattern, but any category is allowed.
     */
    private boolean queueNextWitherWildcard(List<WitherAttackPattern> pool, double distance) {
        if (pool.isEmpty()) {
            return false;
        }

        for (int i = 0; i < pool.size(); i++) {
            final WitherAttackPattern candidate = pool.get((this.attackCycle + i) % pool.size());
            if (isWitherPatternSuitable(candidate, distance) && queueAttack(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rotates through the given options starting at attackCycle. An option is only queued if it is
     * in the phase pool and suits the distance, so options from the wrong phase are skipped.
     */
    private boolean queueSpecificWitherPattern(List<WitherAttackPattern> pool, double distance, WitherAttackPattern... options) {
        if (options.length == 0) {
            return false;
        }

        for (int i = 0; i < options.length; i++) {
            final WitherAttackPattern candidate = options[(this.attackCycle + i) % options.length];
            if (pool.contains(candidate) && isWitherPatternSuitable(candidate, distance) && queueAttack(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Distance windows per pattern. Patterns not listed fall back to a rule per category, and
     * JAVELIN_RAIN is allowed at any range. The inner switch has no default, so it covers every
     * AttackCategory constant.
     */
    private boolean isWitherPatternSuitable(WitherAttackPattern pattern, double distance) {
        return switch (pattern) {
            case BEDROCK_DASH, WITHER_LEGION, NECROTIC_RELOCATION -> distance >= 6.0 && distance <= 28.0;
            case BLUE_SKULL_SNIPER -> distance >= 14.0;
            case SKULL_WALL, CROSSFIRE_VOLLEY, SKYFALL_BARRAGE, OBLIVION_BROADSIDE -> distance >= 10.0;
            case GRAVITY_WELL, BONE_PRISON, CRUSHING_DESCENT, CHAIN_AXE_PULL, MACE_CRATER -> distance <= 18.0;
            case ARMORY_STORM, SPEAR_LINE, ORBITAL_LANCES, SIDE_HEAD_SUPPRESSION, HELIX_STREAM, DETONATION_GRID, VOID_COMET, NOVA_EXHALATION -> true;
            default -> switch (pattern.category()) {
                case NETHERITE_WEAPON -> distance <= 26.0 || pattern == WitherAttackPattern.JAVELIN_RAIN;
                case WITHER_SKULL -> true;
                case MOVEMENT_SUMMON -> distance <= 28.0;
            };
        };
    }

    /**
     * dashDirection starts as the current view vector. bedrockDash replaces it at tick 8.
     */
    private void startAttack(WitherBoss wither, WitherAttackPattern pattern) {
        this.currentAttack = pattern;
        this.attackTick = 0;
        this.dashDirection = wither.getViewVector(1.0f);
        this.attackCooldown = 0;
        wither.level().playSound(null, wither.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 0.9f, this.phaseTwo ? 0.8f : 0.95f);
    }

    /**
     * When more attacks are still queued, only the short bridge cooldown is used, so a plan plays
     * out as a combo. Once the queue is empty, the pattern's own random cooldown applies before
     * the next plan is built.
     */
    private void finishAttack(WitherBoss wither) {
        this.lastAttack = this.currentAttack;
        this.attackCooldown = this.queuedAttacks.isEmpty()
                ? this.currentAttack.randomCooldown(wither.getRandom())
                : comboBridgeCooldown(this.currentAttack);
        this.currentAttack = null;
        this.attackTick = 0;
        this.dashDirection = Vec3.ZERO;
    }

    /**
     * Gap in ticks between attacks of one plan, by category of the attack that just ended. Phase
     * two gaps are 4 ticks shorter.
     */
    private int comboBridgeCooldown(WitherAttackPattern attack) {
        return switch (attack.category()) {
            case NETHERITE_WEAPON -> this.phaseTwo ? 10 : 14;
            case WITHER_SKULL -> this.phaseTwo ? 12 : 16;
            case MOVEMENT_SUMMON -> this.phaseTwo ? 14 : 18;
        };
    }

    /**
     * Shows the shared warning and then runs the pattern's own step for this tick. A pattern not
     * listed here only shows the warning for its duration.
     */
    private void executeAttack(ServerLevel level, WitherBoss wither, LivingEntity target, WitherAttackPattern attack, int tick) {
        telegraphAttack(level, wither, target, attack, tick);
        switch (attack) {
            case BLUE_SKULL_SNIPER -> blueSkullSniper(level, wither, target, tick);
            case SKULL_WALL -> skullWall(level, wither, target, tick);
            case CROSSFIRE_VOLLEY -> crossfireVolley(level, wither, target, tick);
            case SKYFALL_BARRAGE -> skyfallBarrage(level, wither, target, tick);
            case OBLIVION_BROADSIDE -> oblivionBroadside(level, wither, target, tick);
            case BEDROCK_DASH -> bedrockDash(level, wither, target, tick);
            case GRAVITY_WELL -> gravityWell(level, wither, target, tick);
            case BONE_PRISON -> bonePrison(level, wither, target, tick);
            case CRUSHING_DESCENT -> crushingDescent(level, wither, target, tick);
            case WITHER_LEGION -> witherLegion(level, wither, target, tick);
            case NECROTIC_RELOCATION -> necroticRelocation(level, wither, target, tick);
            case ARMORY_STORM -> armoryStorm(level, wither, target, tick);
            case SPEAR_LINE -> spearLine(level, wither, target, tick);
            case ORBITAL_LANCES -> orbitalLances(level, wither, target, tick);
            case SIDE_HEAD_SUPPRESSION -> sideHeadSuppression(level, wither, target, tick);
            case HELIX_STREAM -> helixStream(level, wither, target, tick);
            case DETONATION_GRID -> detonationGrid(level, wither, target, tick);
            case VOID_COMET -> voidComet(level, wither, target, tick);
            case NOVA_EXHALATION -> novaExhalation(level, wither, target, tick);
            case SWORD_CLEAVE -> swordCleave(level, wither, target, tick);
            case AXE_CAROUSEL -> axeCarousel(level, wither, tick);
            case JAVELIN_RAIN -> javelinRain(level, wither, target, tick);
            case TRI_SKULL_BURST -> triSkullBurst(level, wither, target, tick);
            case SPIRAL_BARRAGE -> spiralBarrage(level, wither, target, tick);
            case SKULL_MORTAR -> skullMortar(level, wither, target, tick);
            case SHADOW_STRIDE -> shadowStride(level, wither, target, tick);
            case SKELETON_ESCORT -> skeletonEscort(level, wither, target, tick);
            case CROSSCUT_ASSAULT -> crosscutAssault(level, wither, target, tick);
            case MACE_CRATER -> maceCrater(level, wither, target, tick);
            case HALBERD_SWEEP -> halberdSweep(level, wither, target, tick);
            case CHAIN_AXE_PULL -> chainAxePull(level, wither, target, tick);
            case BLADE_FAN -> bladeFan(level, wither, target, tick);
            case SKULL_RING -> skullRing(level, wither, target, tick);
            default -> {
            }
        }
    }

    /**
     * Shows warning particles on ticks 0 to 8 of every attack. The particles grow with the tick,
     * get extra layers from the EpicFightCompat armour and ghost checks, and take a shape per
     * category: a cone for weapons, lines from all three heads to the aim point for skulls, or a
     * ring around the target that widens from 3.8 to 4.6 for movement.
     */
    private void telegraphAttack(ServerLevel level, WitherBoss wither, LivingEntity target, WitherAttackPattern attack, int tick) {
        if (tick > 8) {
            return;
        }

        final Vec3 bossCenter = center(wither);
        emitTelegraphBurst(level, bossCenter, 4 + tick, 0.45);
        if (EpicFightCompat.isArmorActivated(wither)) {
            emitTelegraphBurst(level, bossCenter, 2 + (tick / 2), 0.2);
        }
        if (EpicFightCompat.isGhost(wither) && (tick % 2) == 0) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, bossCenter.x, bossCenter.y, bossCenter.z, 4, 0.2, 0.2, 0.2, 0.01);
        }

        switch (attack.category()) {
            case NETHERITE_WEAPON -> emitTelegraphCone(level, wither, target, 8.5, 68.0);
            case WITHER_SKULL -> {
                final Vec3 aim = aimPoint(wither, target).add(0.0, 0.2, 0.0);
                for (int head = 0; head < 3; head++) {
                    emitTelegraphLine(level, skullOrigin(wither, head), aim, 7);
                }
            }
            case MOVEMENT_SUMMON -> {
                final Vec3 targetPos = target != null ? target.position() : wither.position();
                emitTelegraphCircle(level, targetPos, 3.8 + tick * 0.10, 18);
                emitTelegraphLine(level, bossCenter, targetPos.add(0.0, 1.0, 0.0), 6);
            }
        }
    }

    /**
     * Shows a cone and ring warning on ticks 4 to 10, then a 72° slash with two sword projectiles
     * at 12. A side-to-side line warns on 13 to 17. At 18 come a wider 82° slash, an 8-block
     * lateral strike and three heavy swords.
     */
    private void swordCleave(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick >= 4 && tick <= 10) {
            emitTelegraphCone(level, wither, target, 8.0, 74.0);
            emitTelegraphCircle(level, center(wither).add(flatDirection(wither, target).scale(3.5)), 2.8, 20);
        }
        if (tick == 12) {
            performConeSlash(level, wither, target, 8.5, 4.5, 14.0f, 1.05, 72.0, Items.NETHERITE_SWORD, true);
            if (target != null) {
                launchSwordVolley(level, wither, target, 2, false);
            }
        }
        if (tick >= 13 && tick <= 17) {
            emitTelegraphLine(level, center(wither).add(rightVector(flatDirection(wither, target)).scale(-3.0)),
                    center(wither).add(rightVector(flatDirection(wither, target)).scale(3.0)), 10);
        }
        if (tick == 18) {
            performConeSlash(level, wither, target, 9.0, 4.5, 15.5f, 1.20, 82.0, Items.NETHERITE_SWORD, true);
            final Vec3 start = center(wither).add(rightVector(flatDirection(wither, target)).scale(-4.0));
            final Vec3 end = center(wither).add(rightVector(flatDirection(wither, target)).scale(4.0));
            performLineStrike(level, wither, start, end, 9, 1.7, 11.0f, 0.80, Items.NETHERITE_SWORD, true);
            if (target != null) {
                launchSwordVolley(level, wither, target, 3, true);
            }
        }
    }

    /**
     * Within ticks 10 to 28, the condition tick % 6 == 4 holds at 10, 16, 22 and 28, giving four
     * spinning axe strikes of radius 5.5.
     */
    private void axeCarousel(ServerLevel level, WitherBoss wither, int tick) {
        if (tick >= 10 && tick <= 28 && (tick % 6) == 4) {
            performRadialStrike(level, wither, center(wither), 5.5, 4.0, 10.0f, 1.05, Items.NETHERITE_AXE, true);
            level.playSound(null, wither.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 0.75f);
        }
    }

    /**
     * Warning rings grow from 2.9 at tick 6 to 3.8 at tick 24. Pairs of swords fly at 10, 16 and
     * 22. Tick 28 ends with three heavy swords and a strike at the target's feet.
     */
    private void javelinRain(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 6 || tick == 12 || tick == 18 || tick == 24) {
            emitTelegraphCircle(level, target.position(), 2.6 + (tick * 0.05), 22);
        }
        if (tick == 10 || tick == 16 || tick == 22) {
            launchSwordVolley(level, wither, target, 2, false);
        }
        if (tick == 28) {
            launchSwordVolley(level, wither, target, 3, true);
            performRadialStrike(level, wither, target.position(), 3.6, 4.0, 10.0f, 0.90, Items.NETHERITE_SWORD, true);
        }
    }

    /**
     * Three skulls from the centre head spread over 24°, at -12°, 0° and +12°.
     */
    private void triSkullBurst(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick == 12) {
            spawnSkullFan(level, wither, skullOrigin(wither, 0), flatDirection(wither, target), 3, 24.0, false);
        }
    }

    /**
     * Fires at ticks 10, 13, 16, 19, 22 and 25. The yaw steps 32° each tick from the start of the
     * window, reaching 0°, 96°, 192°, 288°, 384° and 480°. tick / 3 % 3 cycles the firing head
     * through 0, 1 and 2.
     */
    private void spiralBarrage(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick >= 10 && tick <= 25 && (tick % 3) == 1) {
            final double angle = (tick - 10) * 32.0;
            final Vec3 direction = rotateY(flatDirection(wither, target), angle * Mth.DEG_TO_RAD).add(0.0, 0.08 * Math.sin(angle * 0.2), 0.0).normalize();
            spawnSkull(level, wither, skullOrigin(wither, tick / 3 % 3), direction, false);
        }
    }

    /**
     * Drops skulls at ticks 12, 18, 24 and 30. Each falls from 12 to 15 blocks above a random
     * point near the target. The last two are dangerous.
     */
    private void skullMortar(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null || tick < 12 || tick > 30 || (tick % 6) != 0) {
            return;
        }

        final Vec3 targetPoint = offsetAround(target.position(), wither.getRandom(), 3.5).add(0.0, 1.0, 0.0);
        final Vec3 origin = targetPoint.add(0.0, 12.0 + wither.getRandom().nextDouble() * 3.0, 0.0);
        spawnSkullAt(level, wither, origin, targetPoint, tick >= 24);
    }

    /**
     * teleportRelativeToTarget subtracts look × distance, so -4 places the wither 4 blocks in
     * front of the target's gaze, and the later +4 places it behind. A slash follows the first
     * jump and an axe spin follows the second.
     */
    private void shadowStride(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 6) {
            teleportRelativeToTarget(wither, target, -4.0, 2.0);
        }
        if (tick == 10) {
            performConeSlash(level, wither, target, 7.0, 4.0, 12.0f, 0.90, 65.0, Items.NETHERITE_SWORD, true);
        }
        if (tick == 18) {
            teleportRelativeToTarget(wither, target, 4.0, 2.0);
        }
        if (tick == 22) {
            performRadialStrike(level, wither, center(wither), 4.5, 3.0, 10.0f, 0.80, Items.NETHERITE_AXE, true);
        }
    }

    /**
     * Three netherite-armed skeletons appear at tick 12 on a 4-block ring around the target, or
     * around the wither when there is no target.
     */
    private void skeletonEscort(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick >= 5 && tick <= 11) {
            emitTelegraphCircle(level, target != null ? target.position() : wither.position(), 4.5, 18);
        }
        if (tick == 12) {
            summonWitherSkeletons(level, wither, target, 3, 4.0);
        }
    }

    /**
     * After a sideways jump, two 10-block strikes cross at the target's chest: the first
     * perpendicular to the wither's heading, the second along it.
     */
    private void crosscutAssault(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 6) {
            teleportSideways(wither, target, 5.0);
        }
        if (tick == 10) {
            final Vec3 targetCenter = target.position().add(0.0, 1.0, 0.0);
            final Vec3 right = rightVector(flatDirection(wither, target));
            performLineStrike(level, wither, targetCenter.add(right.scale(-5.0)), targetCenter.add(right.scale(5.0)), 9, 1.8, 12.0f, 0.80, Items.NETHERITE_SWORD, true);
        }
        if (tick == 16) {
            final Vec3 targetCenter = target.position().add(0.0, 1.0, 0.0);
            final Vec3 forward = flatDirection(wither, target);
            performLineStrike(level, wither, targetCenter.add(forward.scale(-5.0)), targetCenter.add(forward.scale(5.0)), 9, 1.8, 12.0f, 0.80, Items.NETHERITE_SWORD, true);
        }
    }

    /**
     * Drifts toward a point 8 above the target until tick 15, then teleports there at 18. It falls
     * at 1 block per tick during 19 to 21, and at 22 strikes and explodes at the target's position
     * at that moment.
     */
    private void maceCrater(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick < 16) {
            nudgeToward(wither, target.position().add(0.0, 8.0, 0.0), 0.12);
        }
        if (tick == 18) {
            wither.teleportTo(target.getX(), target.getY() + 8.0, target.getZ());
        }
        if (tick >= 19 && tick <= 21) {
            wither.setDeltaMovement(0.0, -1.0, 0.0);
        }
        if (tick == 22) {
            performRadialStrike(level, wither, target.position(), 6.0, 4.0, 15.0f, 1.35, Items.NETHERITE_AXE, true);
            level.explode(wither, target.getX(), target.getY() + 0.5, target.getZ(), 2.0f, Level.ExplosionInteraction.MOB);
        }
    }

    /**
     * A 12-block forward line at ticks 10 and 18. With 10 steps there are 11 sample points 1.2
     * blocks apart.
     */
    private void halberdSweep(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick == 10 || tick == 18) {
            if (target != null) {
                final Vec3 start = center(wither);
                final Vec3 end = start.add(flatDirection(wither, target).scale(12.0));
                performLineStrike(level, wither, start, end, 10, 2.2, 12.0f, 0.90, Items.NETHERITE_AXE, true);
            }
        }
    }

    /**
     * Drags the target 0.22 toward the wither on each of ticks 8 to 14, seven pulls in all, and
     * then strikes around the wither at 16.
     */
    private void chainAxePull(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick >= 8 && tick <= 14) {
            pullEntity(target, center(wither), 0.22);
        }
        if (tick == 16) {
            performRadialStrike(level, wither, center(wither), 5.0, 4.0, 13.0f, 1.10, Items.NETHERITE_AXE, true);
        }
    }

    /**
     * Five 10-block lines at -42°, -21°, 0°, 21° and 42°. Each line keeps its own hit set, so one
     * entity can be struck by more than one line.
     */
    private void bladeFan(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick != 12) {
            return;
        }

        final Vec3 start = center(wither);
        final Vec3 base = flatDirection(wither, target);
        for (double angle : new double[] {-42.0, -21.0, 0.0, 21.0, 42.0}) {
            final Vec3 end = start.add(rotateY(base, angle * Mth.DEG_TO_RAD).scale(10.0));
            performLineStrike(level, wither, start, end, 8, 1.6, 10.0f, 0.80, Items.NETHERITE_SWORD, true);
        }
    }

    /**
     * Six impacts every 2 blocks from 2 to 12 blocks ahead, at ticks 10 and 18.
     */
    private void spearLine(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null || (tick != 10 && tick != 18)) {
            return;
        }

        final Vec3 base = center(wither);
        final Vec3 direction = flatDirection(wither, target);
        for (int i = 1; i <= 6; i++) {
            final Vec3 impact = base.add(direction.scale(i * 2.0));
            performRadialStrike(level, wither, impact, 1.8, 3.0, 9.0f, 0.50, Items.NETHERITE_SWORD, true);
        }
    }

    /**
     * Teleports 10 above the target at tick 8. It descends at 0.95 per tick while drifting toward
     * the target during 9 to 15, then strikes at 16.
     */
    private void crushingDescent(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 8) {
            wither.teleportTo(target.getX(), target.getY() + 10.0, target.getZ());
        }
        if (tick >= 9 && tick <= 15) {
            wither.setDeltaMovement(flatDirection(wither, target).scale(0.20).add(0.0, -0.95, 0.0));
        }
        if (tick == 16) {
            performRadialStrike(level, wither, target.position(), 6.0, 4.0, 16.0f, 1.40, Items.NETHERITE_AXE, true);
        }
    }

    /**
     * Same ring rhythm as javelinRain. Three swords fly at 10, 16 and 22, and four heavy swords at
     * 28.
     */
    private void armoryStorm(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 6 || tick == 12 || tick == 18 || tick == 24) {
            emitTelegraphCircle(level, target.position(), 3.2 + tick * 0.03, 24);
        }
        if (tick == 10 || tick == 16 || tick == 22) {
            launchSwordVolley(level, wither, target, 3, false);
        }
        if (tick == 28) {
            launchSwordVolley(level, wither, target, 4, true);
        }
    }

    /**
     * Eight non-dangerous skulls 45° apart, starting from the heading toward the target.
     */
    private void skullRing(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick == 10) {
            spawnRadialSkulls(level, wither, center(wither), flatDirection(wither, target), 8, 360.0, false);
        }
    }

    /**
     * Shoots at even ticks from 8 to 28, which is 11 shots. The origin alternates between 1.5
     * blocks left and right, and the height steps 0, 0.25, 0.5 and 0.75. The aim is shifted 0.525
     * to the opposite side, so successive shots cross in front of the target.
     */
    private void helixStream(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick < 8 || tick > 28 || (tick % 2) != 0) {
            return;
        }

        final int index = (tick - 8) / 2;
        final Vec3 forward = flatDirection(wither, target);
        final Vec3 right = rightVector(forward);
        final double side = (index % 2 == 0) ? -1.5 : 1.5;
        final Vec3 origin = center(wither).add(right.scale(side)).add(0.0, 0.25 * (index % 4), 0.0);
        final Vec3 aimPoint = target == null
                ? center(wither).add(forward.scale(12.0))
                : target.position().add(0.0, 1.2, 0.0).add(right.scale(-side * 0.35));
        spawnSkullAt(level, wither, origin, aimPoint, false);
    }

    /**
     * Seven skulls spaced 1.25 apart in a row in front of the wither. Their aim points are spaced
     * only 0.8 apart, so the wall narrows toward the target.
     */
    private void skullWall(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick != 12) {
            return;
        }

        final Vec3 forward = flatDirection(wither, target);
        final Vec3 right = rightVector(forward);
        final Vec3 originBase = center(wither).add(forward.scale(1.5));
        final Vec3 aimPoint = target == null ? originBase.add(forward.scale(14.0)) : target.position().add(0.0, 1.2, 0.0);
        for (int i = -3; i <= 3; i++) {
            final Vec3 origin = originBase.add(right.scale(i * 1.25));
            spawnSkullAt(level, wither, origin, aimPoint.add(right.scale(i * 0.8)), false);
        }
    }

    /**
     * Fires at ticks 10, 18 and 26. tick % 3 gives heads 1, 0 and 2, so each head fires one
     * dangerous skull at 70% of the target's height.
     */
    private void blueSkullSniper(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target != null && (tick == 10 || tick == 18 || tick == 26)) {
            spawnSkullAt(level, wither, skullOrigin(wither, tick % 3), target.position().add(0.0, target.getBbHeight() * 0.70, 0.0), true);
        }
    }

    /**
     * A 3×3 grid of skulls 2.5 apart, falling from 12 blocks up onto the target's area. Only the
     * centre one is dangerous.
     */
    private void detonationGrid(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null || tick != 12) {
            return;
        }

        final Vec3 center = target.position();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                final Vec3 aim = center.add(x * 2.5, 1.0, z * 2.5);
                final Vec3 origin = aim.add(0.0, 12.0, 0.0);
                spawnSkullAt(level, wither, origin, aim, x == 0 && z == 0);
            }
        }
    }

    /**
     * One dangerous skull at tick 12, then a fan of four at 16 spread over 26°: -13°, -4.3°, +4.3°
     * and +13°.
     */
    private void voidComet(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 12) {
            spawnSkullAt(level, wither, skullOrigin(wither, 0), target.position().add(0.0, 1.3, 0.0), true);
        }
        if (tick == 16) {
            spawnSkullFan(level, wither, skullOrigin(wither, 0), flatDirection(wither, target), 4, 26.0, false);
        }
    }

    /**
     * Fires at ticks 10, 14, 18, 22, 26 and 30, for index 0 to 5. Origins step 60° around a
     * 3.5-block ring, so all six ring positions are used, and shots from even indices are
     * dangerous.
     */
    private void orbitalLances(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick < 10 || tick > 30 || (tick % 4) != 2) {
            return;
        }

        final int index = (tick - 10) / 4;
        final double angle = index * (Math.PI / 3.0);
        final Vec3 forward = flatDirection(wither, target);
        final Vec3 origin = center(wither).add(rotateY(forward, angle).scale(3.5));
        final Vec3 aimPoint = target == null ? center(wither).add(forward.scale(12.0)) : target.position().add(0.0, 1.1, 0.0);
        spawnSkullAt(level, wither, origin, aimPoint, index % 2 == 0);
    }

    /**
     * At ticks 10, 14, 18 and 22, skulls from 3 blocks left and right each aim 1 block past the
     * target's far side, so the pair crosses.
     */
    private void crossfireVolley(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null || tick < 10 || tick > 22 || (tick % 4) != 2) {
            return;
        }

        final Vec3 forward = flatDirection(wither, target);
        final Vec3 right = rightVector(forward);
        final Vec3 aimPoint = target.position().add(0.0, 1.1, 0.0);
        spawnSkullAt(level, wither, center(wither).add(right.scale(-3.0)), aimPoint.add(right.scale(1.0)), false);
        spawnSkullAt(level, wither, center(wither).add(right.scale(3.0)), aimPoint.add(right.scale(-1.0)), false);
    }

    /**
     * Eight falling skulls at every third tick from 12 to 33, each aimed at a random point within
     * 5 blocks of the target. Those at 12, 18, 24 and 30 are dangerous.
     */
    private void skyfallBarrage(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null || tick < 12 || tick > 33 || (tick % 3) != 0) {
            return;
        }

        final Vec3 aim = offsetAround(target.position(), wither.getRandom(), 5.0).add(0.0, 1.0, 0.0);
        final Vec3 origin = aim.add(0.0, 14.0, 0.0);
        spawnSkullAt(level, wither, origin, aim, tick % 6 == 0);
    }

    /**
     * Ten shots at even ticks from 10 to 28. Head 1 fires when tick % 4 == 0 and head 2 otherwise.
     */
    private void sideHeadSuppression(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null || tick < 10 || tick > 28 || (tick % 2) != 0) {
            return;
        }

        final int head = tick % 4 == 0 ? 1 : 2;
        spawnSkullAt(level, wither, skullOrigin(wither, head), target.position().add(0.0, target.getBbHeight() * 0.65, 0.0), false);
    }

    /**
     * A six-skull ring at tick 10, then a three-skull fan over 18° at 14 whose middle skull is
     * dangerous.
     */
    private void novaExhalation(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick == 10) {
            spawnRadialSkulls(level, wither, center(wither), flatDirection(wither, target), 6, 360.0, false);
        }
        if (tick == 14) {
            spawnSkullFan(level, wither, skullOrigin(wither, 0), flatDirection(wither, target), 3, 18.0, true);
        }
    }

    /**
     * Eleven skulls across 110°, one every 11°.
     */
    private void oblivionBroadside(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick == 14) {
            spawnSkullFan(level, wither, skullOrigin(wither, 0), flatDirection(wither, target), 11, 110.0, false);
        }
    }

    /**
     * Shows the path on ticks 5 to 9 and fixes the heading at 8, so the dash no longer follows a
     * target that moves. Skull arcs fire at 10. From 12 to 22 the wither is driven at 1.15 per
     * tick with a contact strike on every tick, and a final burst comes at 24.
     */
    private void bedrockDash(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick >= 5 && tick <= 9) {
            final Vec3 direction = flatDirection(wither, target);
            emitTelegraphLine(level, center(wither), center(wither).add(direction.scale(12.0)), 14);
            emitTelegraphBurst(level, center(wither).add(direction.scale(5.0)), 10, 0.35);
        }
        if (tick == 8) {
            this.dashDirection = flatDirection(wither, target);
        }
        if (tick == 10) {
            spawnDashArcs(level, wither, this.dashDirection);
            level.playSound(null, wither.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.2f, 0.65f);
        }
        if (tick >= 12 && tick <= 22) {
            wither.setDeltaMovement(this.dashDirection.scale(1.15).add(0.0, 0.08, 0.0));
            performRadialStrike(level, wither, center(wither), 3.5, 3.0, 8.0f, 0.60, null, false);
        }
        if (tick == 24) {
            performRadialStrike(level, wither, center(wither), 4.5, 3.0, 12.0f, 1.10, null, true);
        }
    }

    /**
     * During ticks 10 to 30, everything living in a 20×12×20 box around the target's chest, apart
     * from the wither itself, is pulled 0.18 per tick and given Slowness II for 20 ticks. The box
     * recentres each tick as the target moves. Tick 32 ends with a strike at the centre.
     */
    private void gravityWell(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        final Vec3 center = target != null ? target.position().add(0.0, 1.0, 0.0) : center(wither);
        if (tick >= 10 && tick <= 30) {
            final AABB area = new AABB(center.x - 10.0, center.y - 6.0, center.z - 10.0, center.x + 10.0, center.y + 6.0, center.z + 10.0);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != wither && candidate.isAlive())) {
                pullEntity(entity, center, 0.18);
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1));
            }
            level.sendParticles(ParticleTypes.PORTAL, center.x, center.y, center.z, 20, 1.8, 1.5, 1.8, 0.05);
        }
        if (tick == 32) {
            performRadialStrike(level, wither, center, 5.0, 4.0, 11.0f, 1.20, null, true);
        }
    }

    /**
     * At tick 10, eight strikes 45° apart form a 4-block ring around the target. Central strikes
     * of radius 4.2 follow at 14, 18, 22 and 26.
     */
    private void bonePrison(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        final Vec3 prisonCenter = target.position().add(0.0, 0.1, 0.0);
        if (tick == 10) {
            for (int i = 0; i < 8; i++) {
                final double angle = (Math.PI * 0.25) * i;
                final Vec3 impact = prisonCenter.add(Math.cos(angle) * 4.0, 0.0, Math.sin(angle) * 4.0);
                performRadialStrike(level, wither, impact, 1.8, 3.0, 8.0f, 0.40, null, true);
            }
        }
        if (tick >= 14 && tick <= 26 && (tick % 4) == 2) {
            performRadialStrike(level, wither, prisonCenter, 4.2, 4.0, 7.0f, 0.30, null, true);
        }
    }

    /**
     * Like skeletonEscort, but with four skeletons on a 5-block ring after a wider warning.
     */
    private void witherLegion(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (tick >= 6 && tick <= 11) {
            emitTelegraphCircle(level, target != null ? target.position() : wither.position(), 5.2, 22);
        }
        if (tick == 12) {
            summonWitherSkeletons(level, wither, target, 4, 5.0);
        }
    }

    /**
     * At ticks 8, 18 and 28, the wither jumps to a random point 5.5 blocks from the target and 2.5
     * up, then strikes around itself.
     */
    private void necroticRelocation(ServerLevel level, WitherBoss wither, LivingEntity target, int tick) {
        if (target == null) {
            return;
        }

        if (tick == 8 || tick == 18 || tick == 28) {
            teleportAroundTarget(wither, target, 5.5, 2.5);
            performRadialStrike(level, wither, center(wither), 3.8, 3.0, 9.0f, 0.70, null, true);
        }
    }

    /**
     * Hits every non-allied living entity within reach whose direction from the boss centre lies
     * within halfAngleDegrees of forward. Forward points toward the target's feet and so can tilt
     * downward. It falls back to +Z when degenerate. The dot product is clamped before acos so
     * that rounding just past ±1 cannot produce NaN. Example: a 72° half-angle covers a 144°
     * wedge.
     */
    private void performConeSlash(ServerLevel level, WitherBoss wither, LivingEntity target, double reach, double verticalRange, float damage, double knockback, double halfAngleDegrees, Item weapon, boolean applyWither) {
        final Vec3 center = center(wither);
        Vec3 forward = target != null ? target.position().subtract(center) : wither.getViewVector(1.0f);
        if (forward.lengthSqr() < 1.0E-4) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();

        final AABB area = wither.getBoundingBox().inflate(reach, verticalRange, reach);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != wither && candidate.isAlive() && !candidate.isAlliedTo(wither))) {
            final Vec3 toEntity = entity.position().subtract(center);
            final double distance = toEntity.length();
            // The box query is only a coarse filter. This check applies the true spherical reach,
            // and it skips entities at the centre, whose direction would be undefined.
            if (distance > reach || distance < 1.0E-4) {
                continue;
            }

            final double angle = Math.toDegrees(Math.acos(Mth.clamp(forward.dot(toEntity.normalize()), -1.0, 1.0)));
            if (angle <= halfAngleDegrees) {
                damageEntity(wither, entity, damage, knockback, applyWither);
            }
        }

        emitWeaponBurst(level, center.add(forward.scale(reach * 0.5)), weapon);
        emitRedSlashBurst(level, center, forward, reach);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x + forward.x * 2.0, center.y, center.z + forward.z * 2.0, 6, 1.0, 0.3, 1.0, 0.0);
        level.playSound(null, BlockPos.containing(center), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 0.9f);
    }

    /**
     * Damages non-allied living entities whose feet are within radius of strikeCenter.
     * verticalRange only sizes the query box, and the final test is a 3D distance. Example: with
     * radius 5, an entity 5.5 below the centre passes the box but is not hit. A null weapon shows
     * smoke instead of item particles.
     */
    private void performRadialStrike(ServerLevel level, WitherBoss wither, Vec3 strikeCenter, double radius, double verticalRange, float damage, double knockback, Item weapon, boolean applyWither) {
        final AABB area = new AABB(strikeCenter.x - radius, strikeCenter.y - verticalRange, strikeCenter.z - radius, strikeCenter.x + radius, strikeCenter.y + verticalRange, strikeCenter.z + radius);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != wither && candidate.isAlive() && !candidate.isAlliedTo(wither))) {
            if (entity.position().distanceTo(strikeCenter) <= radius) {
                damageEntity(wither, entity, damage, knockback, applyWither);
            }
        }

        if (weapon != null) {
            emitWeaponBurst(level, strikeCenter, weapon);
        } else {
            level.sendParticles(ParticleTypes.SMOKE, strikeCenter.x, strikeCenter.y + 0.2, strikeCenter.z, 16, radius * 0.25, 0.4, radius * 0.25, 0.02);
        }
    }

    /**
     * Samples steps + 1 evenly spaced points from start to end and strikes a sphere of the given
     * radius at each. hitEntities holds entity ids, so each entity takes at most one hit per call
     * even where the spheres overlap. Example: 9 steps over 8 blocks places points about 0.89
     * apart.
     */
    private void performLineStrike(ServerLevel level, WitherBoss wither, Vec3 start, Vec3 end, int steps, double radius, float damage, double knockback, Item weapon, boolean applyWither) {
        final Set<Integer> hitEntities = new HashSet<>();
        for (int i = 0; i <= steps; i++) {
            final double progress = i / (double) steps;
            final Vec3 point = start.lerp(end, progress);
            final AABB area = new AABB(point.x - radius, point.y - radius, point.z - radius, point.x + radius, point.y + radius, point.z + radius);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, candidate -> candidate != wither && candidate.isAlive() && !candidate.isAlliedTo(wither))) {
                if (entity.position().distanceTo(point) <= radius && hitEntities.add(entity.getId())) {
                    damageEntity(wither, entity, damage, knockback, applyWither);
                }
            }
            emitWeaponBurst(level, point, weapon);
        }
    }

    private void damageEntity(WitherBoss wither, LivingEntity entity, float damage, double knockback, boolean applyWither) {
        if (!entity.hurt(wither.damageSources().mobAttack(wither), damage)) {
            return;
        }

        Vec3 push = entity.position().subtract(wither.position());
        if (push.lengthSqr() < 1.0E-4) {
            push = new Vec3(0.0, 0.0, 1.0);
        }
        push = push.normalize().scale(knockback).add(0.0, 0.18, 0.0);
        entity.setDeltaMovement(entity.getDeltaMovement().add(push));
        if (applyWither) {
            entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, this.phaseTwo ? 1 : 0));
        }
    }

    /**
     * Builds an ItemStack from weapon, so it needs an item. performRadialStrike sends null weapons
     * to smoke instead, and every cone and line strike in this class passes one.
     */
    private void emitWeaponBurst(ServerLevel level, Vec3 position, Item weapon) {
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, position.x, position.y + 0.2, position.z, 2, 0.2, 0.2, 0.2, 0.0);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(weapon)), position.x, position.y + 0.3, position.z, 6, 0.25, 0.25, 0.25, 0.05);
        level.sendParticles(TELEGRAPH_RED_SMALL, position.x, position.y + 0.25, position.z, 6, 0.30, 0.18, 0.30, 0.01);
    }

    /**
     * Eight red points along the slash reach. They bow sideways by up to 1.4 blocks at the middle,
     * following sin(progress·π), to trace an arc.
     */
    private void emitRedSlashBurst(ServerLevel level, Vec3 center, Vec3 forward, double reach) {
        final Vec3 right = rightVector(new Vec3(forward.x, 0.0, forward.z));
        for (int i = 0; i <= 7; i++) {
            final double progress = i / 7.0;
            final Vec3 point = center.add(forward.normalize().scale(reach * progress)).add(right.scale(Math.sin(progress * Math.PI) * 1.4));
            level.sendParticles(TELEGRAPH_RED, point.x, point.y + 0.15, point.z, 2, 0.10, 0.10, 0.10, 0.01);
        }
    }

    /**
     * Spreads count origins across the wither's right axis, 0.7 apart. Example: a count of 3 gives
     * -0.7, 0 and +0.7. Heights alternate between 0 and 0.15. Each aim is skewed by -0.18 ×
     * spread, so the outer swords angle inward. Only projectiles that spawn returns as non-null
     * are kept for ticking.
     */
    private void launchSwordVolley(ServerLevel level, WitherBoss wither, LivingEntity target, int count, boolean heavy) {
        final Vec3 center = center(wither);
        final Vec3 forward = flatDirection(wither, target);
        final Vec3 right = rightVector(forward);
        for (int i = 0; i < count; i++) {
            final double spread = (i - (count - 1) / 2.0) * 0.70;
            final Vec3 origin = center.add(right.scale(spread)).add(0.0, 0.15 * (i % 2), 0.0);
            final Vec3 desired = aimPoint(wither, target).subtract(origin).add(right.scale(spread * -0.18));
            final ConstructSwordProjectile projectile = ConstructSwordProjectile.spawn(level, wither, target, origin, desired, heavy);
            if (projectile != null) {
                this.activeSwordProjectiles.add(projectile);
            }
        }
    }

    private void emitTelegraphBurst(ServerLevel level, Vec3 center, int count, double spread) {
        level.sendParticles(TELEGRAPH_RED, center.x, center.y, center.z, count, spread, spread, spread, 0.01);
    }

    /**
     * points particles evenly spaced around a horizontal ring, 0.1 above centre.y.
     */
    private void emitTelegraphCircle(ServerLevel level, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            final double angle = ((Math.PI * 2.0) * i) / points;
            final double x = center.x + Math.cos(angle) * radius;
            final double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(TELEGRAPH_RED, x, center.y + 0.1, z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * points + 1 samples, so both ends of the line are drawn.
     */
    private void emitTelegraphLine(ServerLevel level, Vec3 start, Vec3 end, int points) {
        for (int i = 0; i <= points; i++) {
            final Vec3 point = start.lerp(end, i / (double) points);
            level.sendParticles(TELEGRAPH_RED_SMALL, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * Lines are drawn every max(halfAngle / 4, 12) degrees. Example: a 68° half-angle steps by
     * 17°, giving 9 lines from -68° to +68°.
     */
    private void emitTelegraphCone(ServerLevel level, WitherBoss wither, LivingEntity target, double reach, double halfAngleDegrees) {
        final Vec3 center = center(wither);
        final Vec3 forward = flatDirection(wither, target);
        for (double angle = -halfAngleDegrees; angle <= halfAngleDegrees; angle += Math.max(halfAngleDegrees / 4.0, 12.0)) {
            final Vec3 direction = rotateY(forward, Math.toRadians(angle));
            emitTelegraphLine(level, center, center.add(direction.scale(reach)), 7);
        }
    }

    /**
     * Aims at 65% of the target's height, or at a point 10 blocks along the view vector when there
     * is no target.
     */
    private Vec3 aimPoint(WitherBoss wither, LivingEntity target) {
        if (target == null) {
            return center(wither).add(wither.getViewVector(1.0f).scale(10.0));
        }
        return target.position().add(0.0, target.getBbHeight() * 0.65, 0.0);
    }

    /**
     * Spreads count skulls evenly from -spread/2 to +spread/2. Only index count / 2 can be
     * dangerous, and for odd counts that is the middle skull. A count of 1 or less fires a single
     * skull straight along baseDirection.
     */
    private void spawnSkullFan(ServerLevel level, WitherBoss wither, Vec3 origin, Vec3 baseDirection, int count, double spreadDegrees, boolean dangerousCenter) {
        if (count <= 1) {
            spawnSkull(level, wither, origin, baseDirection, dangerousCenter);
            return;
        }

        final double startAngle = -spreadDegrees * 0.5;
        final double increment = spreadDegrees / (count - 1);
        for (int i = 0; i < count; i++) {
            final Vec3 direction = rotateY(baseDirection, (startAngle + increment * i) * Mth.DEG_TO_RAD).normalize();
            final boolean dangerous = dangerousCenter && i == (count / 2);
            spawnSkull(level, wither, origin, direction, dangerous);
        }
    }

    private void spawnRadialSkulls(ServerLevel level, WitherBoss wither, Vec3 origin, Vec3 baseDirection, int count, double spreadDegrees, boolean dangerous) {
        // Dividing by count, not count - 1, keeps a full 360° ring from placing two skulls on the
        // same heading. Only even indices can be dangerous.
        final double increment = spreadDegrees / count;
        for (int i = 0; i < count; i++) {
            final Vec3 direction = rotateY(baseDirection, Math.toRadians(increment * i)).normalize();
            spawnSkull(level, wither, origin, direction, dangerous && i % 2 == 0);
        }
    }

    /**
     * Two stacked fans: five skulls over 100° and four over 68°, the second 0.25 higher.
     */
    private void spawnDashArcs(ServerLevel level, WitherBoss wither, Vec3 forward) {
        final Vec3 origin = center(wither);
        spawnSkullFan(level, wither, origin, forward, 5, 100.0, false);
        spawnSkullFan(level, wither, origin.add(0.0, 0.25, 0.0), forward, 4, 68.0, false);
    }

    /**
     * If the aim point is on top of the origin, the skull flies along the view vector instead.
     */
    private void spawnSkullAt(ServerLevel level, WitherBoss wither, Vec3 origin, Vec3 aimPoint, boolean dangerous) {
        Vec3 direction = aimPoint.subtract(origin);
        if (direction.lengthSqr() < 1.0E-4) {
            direction = wither.getViewVector(1.0f);
        }
        spawnSkull(level, wither, origin, direction.normalize(), dangerous);
    }

    /**
     * The position is set after construction so the skull leaves from the given origin. Dangerous
     * skulls play a lower-pitched shot sound.
     */
    private void spawnSkull(ServerLevel level, WitherBoss wither, Vec3 origin, Vec3 direction, boolean dangerous) {
        final WitherSkull skull = new WitherSkull(level, wither, direction);
        skull.setDangerous(dangerous);
        skull.setPos(origin.x, origin.y, origin.z);
        level.addFreshEntity(skull);
        level.playSound(null, BlockPos.containing(origin), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 0.85f, dangerous ? 0.70f : 0.95f);
    }

    private void summonWitherSkeletons(ServerLevel level, WitherBoss wither, LivingEntity target, int count, double radius) {
        final Vec3 anchor = target != null ? target.position() : wither.position();
        for (int i = 0; i < count; i++) {
            final double angle = ((Math.PI * 2.0) / count) * i;
            final Vec3 spawn = anchor.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            final WitherSkeleton skeleton = EpicFightCompat.createMinion(level, wither, spawn.add(0.0, 0.1, 0.0), target);
            skeleton.moveTo(spawn.x, anchor.y + 0.1, spawn.z, wither.getRandom().nextFloat() * 360.0f, 0.0f);
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(i % 2 == 0 ? Items.NETHERITE_SWORD : Items.NETHERITE_AXE));
            skeleton.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0));
            if (target != null) {
                skeleton.setTarget(target);
            }
            WitherFactionUtil.enlistMinion(level, wither, skeleton);
            level.addFreshEntity(skeleton);
            level.sendParticles(ParticleTypes.SOUL, spawn.x, spawn.y + 1.0, spawn.z, 10, 0.25, 0.5, 0.25, 0.01);
            level.sendParticles(TELEGRAPH_RED_SMALL, spawn.x, spawn.y + 1.0, spawn.z, 8, 0.18, 0.40, 0.18, 0.01);
        }
    }

    /**
     * Called every cinematic tick. The lock, the zeroed velocity and the forced position are
     * reapplied each time, so neither AI nor momentum can move the wither off its anchor.
     */
    private void freezeWither(WitherBoss wither, Vec3 anchor) {
        engageWitherLock(wither);
        wither.setDeltaMovement(Vec3.ZERO);
        wither.moveTo(anchor.x, anchor.y, anchor.z, wither.getYRot(), wither.getXRot());
    }

    /**
     * Turns off AI and clears the main target and all three head target slots, setting each slot
     * to id 0.
     */
    private void engageWitherLock(WitherBoss wither) {
        wither.setNoAi(true);
        wither.setTarget(null);
        wither.setAlternativeTarget(0, 0);
        wither.setAlternativeTarget(1, 0);
        wither.setAlternativeTarget(2, 0);
    }

    /**
     * Only re-enables AI. Targets cleared by the lock come back through resolveTarget on the next
     * tick.
     */
    private void releaseWitherLock(WitherBoss wither) {
        wither.setNoAi(false);
    }

    /**
     * Releases the lock and then kills the wither directly with a generic kill source.
     */
    private void finishWitherDeath(WitherBoss wither) {
        this.cinematicState = WitherCinematicState.NONE;
        releaseWitherLock(wither);
        wither.setTarget(null);
        wither.setHealth(0.0f);
        wither.die(wither.damageSources().genericKill());
    }

    /**
     * Keeps 65% of the current velocity and adds a fixed impulse toward the point. Repeated every
     * tick, this settles near speed / 0.35. Example: 0.07 gives about 0.2 blocks per tick, and
     * 0.10 gives about 0.29.
     */
    private void nudgeToward(WitherBoss wither, Vec3 targetPosition, double speed) {
        final Vec3 direction = targetPosition.subtract(wither.position());
        if (direction.lengthSqr() < 1.0E-4) {
            return;
        }
        final Vec3 velocity = wither.getDeltaMovement().scale(0.65).add(direction.normalize().scale(speed));
        wither.setDeltaMovement(velocity);
    }

    /**
     * The strafe side flips every 16 ticks of the wither's age and also flips with the parity of
     * attackCycle. Velocity keeps 70% per tick and gains a small lift.
     */
    private void strafeAroundTarget(WitherBoss wither, LivingEntity target, double speed) {
        final Vec3 right = rightVector(flatDirection(wither, target));
        final double side = (((this.attackCycle + (wither.tickCount / 16)) & 1) == 0) ? 1.0 : -1.0;
        final Vec3 velocity = wither.getDeltaMovement().scale(0.70).add(right.scale(speed * side)).add(0.0, 0.015, 0.0);
        wither.setDeltaMovement(velocity);
    }

    private void pullEntity(LivingEntity entity, Vec3 target, double strength) {
        final Vec3 direction = target.subtract(entity.position());
        if (direction.lengthSqr() < 1.0E-4) {
            return;
        }
        entity.setDeltaMovement(entity.getDeltaMovement().add(direction.normalize().scale(strength)));
    }

    /**
     * look is normalised first, so the offset is exactly behindDistance blocks. A negative value
     * lands in front of the target's gaze.
     */
    private void teleportRelativeToTarget(WitherBoss wither, LivingEntity target, double behindDistance, double heightOffset) {
        final Vec3 look = target.getLookAngle();
        final Vec3 destination = target.position().subtract(look.normalize().scale(behindDistance)).add(0.0, heightOffset, 0.0);
        wither.teleportTo(destination.x, destination.y, destination.z);
    }

    private void teleportSideways(WitherBoss wither, LivingEntity target, double distance) {
        final Vec3 forward = flatDirection(wither, target);
        final Vec3 right = rightVector(forward);
        // Lands 5 blocks, or the given distance, to a random side of the target across the
        // wither's heading, and 2 blocks up.
        final Vec3 destination = target.position().add(right.scale(wither.getRandom().nextBoolean() ? distance : -distance)).add(0.0, 2.0, 0.0);
        wither.teleportTo(destination.x, destination.y, destination.z);
    }

    private void teleportAroundTarget(WitherBoss wither, LivingEntity target, double radius, double heightOffset) {
        final double angle = wither.getRandom().nextDouble() * Math.PI * 2.0;
        final Vec3 destination = target.position().add(Math.cos(angle) * radius, heightOffset, Math.sin(angle) * radius);
        wither.teleportTo(destination.x, destination.y, destination.z);
    }

    /**
     * Reference point 2.2 blocks above the feet. Strikes, telegraphs and skulls without a specific
     * head use it.
     */
    private Vec3 center(WitherBoss wither) {
        return wither.position().add(0.0, 2.2, 0.0);
    }

    /**
     * Uses the head position from EpicFightCompat when it reports a patch for this wither.
     * Otherwise heads 1 and 2 sit 1.3 blocks to either side of the centre, and any other index
     * uses the centre.
     */
    private Vec3 skullOrigin(WitherBoss wither, int headIndex) {
        if (EpicFightCompat.getWitherPatch(wither) != null) {
            return EpicFightCompat.getHeadPosition(wither, headIndex);
        }

        final Vec3 forward = wither.getViewVector(1.0f);
        final Vec3 right = rightVector(forward);
        final double offset = switch (headIndex) {
            case 1 -> -1.3;
            case 2 -> 1.3;
            default -> 0.0;
        };
        return center(wither).add(right.scale(offset));
    }

    /**
     * Horizontal unit heading toward the target, or along the view vector when there is none. It
     * falls back to +Z when the horizontal part is near zero, for example when the target is
     * directly below.
     */
    private Vec3 flatDirection(WitherBoss wither, LivingEntity target) {
        Vec3 direction = target != null ? target.position().subtract(wither.position()) : wither.getViewVector(1.0f);
        direction = new Vec3(direction.x, 0.0, direction.z);
        if (direction.lengthSqr() < 1.0E-4) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return direction.normalize();
    }

    /**
     * Horizontal perpendicular (-z, 0, x). Example: forward (0, 0, 1) gives (-1, 0, 0). A vertical
     * forward has no perpendicular this way and gets +X.
     */
    private Vec3 rightVector(Vec3 forward) {
        final Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        if (right.lengthSqr() < 1.0E-4) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        return right.normalize();
    }

    /**
     * Rotates about the Y axis and leaves y unchanged. Example: (0, 0, 1) rotated by π/2 gives
     * (-1, 0, 0), which matches rightVector.
     */
    private Vec3 rotateY(Vec3 vector, double radians) {
        final double cos = Math.cos(radians);
        final double sin = Math.sin(radians);
        return new Vec3(vector.x * cos - vector.z * sin, vector.y, vector.x * sin + vector.z * cos);
    }

    /**
     * Random horizontal point between 35% and 100% of radius from centre. Example: a radius of 5
     * gives 1.75 to 5 blocks.
     */
    private Vec3 offsetAround(Vec3 center, RandomSource random, double radius) {
        final double angle = random.nextDouble() * Math.PI * 2.0;
        final double distance = radius * (0.35 + random.nextDouble() * 0.65);
        return center.add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
    }

    /**
     * NONE means no cinematic is running. Each other value selects how tickCinematic ends that
     * cinematic.
     */
    private enum WitherCinematicState {
        NONE,
        INTRO,
        PHASE_TWO,
        DEATH
    }
}
