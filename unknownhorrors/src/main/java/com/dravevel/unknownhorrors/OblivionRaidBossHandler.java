/*
 * Runs a two-entity raid boss on the server: one ravager from a raid's final wave is tagged as the
 * boss, raised to 300 max health, stripped of AI and ridden by a spawned illusioner, and both then
 * act through scripted attack patterns. Three event handlers feed the work: entity join tags,
 * admits or rejects ravagers and riders; incoming damage routes hits into the boss's state; and
 * the ravager's post tick drives that state or tears it down. Per-boss state lives in a map keyed
 * by ravager UUID, and a second map from raid id to boss UUID keeps one boss per raid.
 * Persistent-data tags on both entities let the pairing survive a reload. Each state moves from an
 * intro, through phase one, a timed transition at 150 health, and phase two, drawing attacks from
 * rotating decks.
 */
package com.dravevel.unknownhorrors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

/**
 * Both maps are instance fields, so the join, damage and tick events must all reach the same
 * handler instance for the state they share to line up.
 */
public final class OblivionRaidBossHandler {
    /**
     * These strings are keys in each entity's persistent data. The ravager carries the boss
     * marker, its rider's UUID and a fallen flag that stops a replacement rider being spawned. The
     * illusioner carries the rider marker and its parent ravager's UUID.
     */
    private static final String RAVAGER_BOSS_TAG = "unknownhorrors_oblivion_ravager_boss";
    private static final String ILLUSIONER_RIDER_TAG = "unknownhorrors_oblivion_illusioner_rider";
    private static final String PARENT_RAVAGER_TAG = "unknownhorrors_oblivion_parent_ravager";
    private static final String RIDER_UUID_TAG = "unknownhorrors_oblivion_rider_uuid";
    private static final String RIDER_FALLEN_TAG = "unknownhorrors_oblivion_rider_fallen";

    /**
     * BOSS_HEALTH is applied to both the ravager and its rider. The phase two threshold is half of
     * it. TARGET_RANGE limits the nearest-player search and CINEMATIC_RANGE is passed to the title
     * send; both are in blocks.
     */
    private static final double BOSS_HEALTH = 300.0D;
    private static final float PHASE_TWO_THRESHOLD = 150.0F;
    private static final double TARGET_RANGE = 84.0D;
    private static final double CINEMATIC_RANGE = 96.0D;

    /**
     * RGB components in the 0..1 range plus a particle scale. Red dust marks ravager roars and
     * damage zones, and pale blue dust marks illusion effects.
     */
    private static final DustParticleOptions BLOOD_DUST = new DustParticleOptions(new Vector3f(0.92F, 0.10F, 0.10F), 1.18F);
    private static final DustParticleOptions ILLUSION_DUST = new DustParticleOptions(new Vector3f(0.56F, 0.86F, 1.0F), 1.02F);

    /**
     * activeStates is keyed by ravager UUID. raidBosses is keyed by raid id and points at that
     * raid's boss ravager. The tick teardown prunes both.
     */
    private final Map<UUID, RavagerRaidState> activeStates = new ConcurrentHashMap<>();
    private final Map<Integer, UUID> raidBosses = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Client levels, and server levels where OblivionModeSavedData.isEnabled reports false,
        // pass through untouched.
        if (!(event.getLevel() instanceof ServerLevel serverLevel) || !OblivionModeSavedData.isEnabled(serverLevel)) {
            return;
        }

        // Ravager extends Raider, so this early return keeps ravagers out of the rider branch
        // below.
        if (event.getEntity() instanceof Ravager ravager) {
            handleRavagerJoin(event, serverLevel, ravager);
            return;
        }

        // Only raiders that join already mounted on a ravager and belonging to a raid reach the
        // rider checks. An untagged raider on an untagged ravager is left alone at the next check.
        if (event.getEntity() instanceof Raider raider
                && raider.getVehicle() instanceof Ravager ravager
                && raider.getCurrentRaid() != null) {
            if (!isCustomIllusioner(raider) && !isCustomRavager(ravager)) {
                return;
            }

            // Only the custom rider may sit on the boss ravager.
            if (!isCustomIllusioner(raider)) {
                // A non-custom raider mounting the boss is taken out of its raid and has its join
                // cancelled, so it never enters the level.
                raider.getCurrentRaid().removeFromRaid(raider, true);
                event.setCanceled(true);
                return;
            }

            if (raider instanceof Illusioner illusioner) {
                // A fresh rider is healed to 300. A rider reloaded from disk whose max health is
                // already 300 keeps its saved health, because ensureBossStats then changes
                // nothing.
                ensureBossStats(illusioner, BOSS_HEALTH, !event.loadedFromDisk());
                illusioner.setNoAi(true);
                illusioner.setPersistenceRequired();
            }
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Damage to the boss always has a state while the mode is on, created on demand, even if
        // a hit arrives before the first tick. With the mode off the boss takes plain damage.
        if (event.getEntity() instanceof Ravager ravager && isCustomRavager(ravager) && ravager.level() instanceof ServerLevel serverLevel
                && OblivionModeSavedData.isEnabled(serverLevel)) {
            RavagerRaidState state = activeStates.computeIfAbsent(ravager.getUUID(), ignored -> new RavagerRaidState());
            state.beforeIncomingDamage(ravager, event);
            return;
        }

        // A rider hit goes through its parent's state only when that state exists. The tick
        // handler drops states while the mode is off, so in that case the hit is left unchanged,
        // as it is for a rider without a parent tag.
        if (event.getEntity() instanceof Illusioner illusioner && isCustomIllusioner(illusioner)) {
            UUID parentId = readParentRavager(illusioner);
            if (parentId == null) {
                return;
            }
            RavagerRaidState state = activeStates.get(parentId);
            if (state != null) {
                state.beforeIncomingDamage(illusioner, event);
            }
        }
    }

    @SubscribeEvent
    public void onRavagerTick(EntityTickEvent.Post event) {
        // This runs for every ravager's post tick, so the cheap type, level and tag checks come
        // before any map work.
        if (!(event.getEntity() instanceof Ravager ravager) || !(ravager.level() instanceof ServerLevel serverLevel) || !isCustomRavager(ravager)) {
            return;
        }

        // The boss branch is left while the boss is dead, removed, or the mode is off. remove
        // returns the state only the first time, so cleanup runs once even though this branch
        // repeats every tick the mode stays off.
        if (!ravager.isAlive() || ravager.isRemoved() || !OblivionModeSavedData.isEnabled(serverLevel)) {
            RavagerRaidState removed = activeStates.remove(ravager.getUUID());
            if (removed != null) {
                removed.cleanup(serverLevel, ravager);
            }
            // The encounter held the ravager without AI; once it ends the ravager moves on its own.
            ravager.setNoAi(false);
            // raidBosses is keyed by raid id, so removing by boss UUID means scanning the entries.
            // Clearing the entry lets a later ravager in that raid be chosen.
            raidBosses.entrySet().removeIf(entry -> entry.getValue().equals(ravager.getUUID()));
            return;
        }

        // A state is created lazily if none exists yet, for example when a damage-free boss ticks
        // before any join created one.
        RavagerRaidState state = activeStates.computeIfAbsent(ravager.getUUID(), ignored -> new RavagerRaidState());
        state.tick(serverLevel, ravager);
    }

    private void handleRavagerJoin(EntityJoinLevelEvent event, ServerLevel serverLevel, Ravager ravager) {
        // An already tagged ravager, such as one reloaded from disk, is re-registered with
        // putIfAbsent so an existing boss mapping for the raid is kept. Its state then applies the
        // reload rules in onJoin.
        if (isCustomRavager(ravager)) {
            Raid raid = ravager.getCurrentRaid();
            if (raid != null) {
                raidBosses.putIfAbsent(raid.getId(), ravager.getUUID());
            }
            RavagerRaidState state = activeStates.computeIfAbsent(ravager.getUUID(), ignored -> new RavagerRaidState());
            state.onJoin(ravager, event.loadedFromDisk());
            return;
        }

        Raid raid = ravager.getCurrentRaid();
        // Untagged ravagers outside a raid, and any untagged ravager loaded from disk, are never
        // promoted.
        if (raid == null || event.loadedFromDisk()) {
            return;
        }

        // Ravagers only appear in the final wave, and only one per raid becomes the boss.
        int finalWave = finalWaveCount(raid, serverLevel);
        // For example, if getNumGroups returns 7 and the raid omen level is 2, the final wave is
        // 8, and a ravager arriving in waves 1 to 7 is removed and cancelled.
        if (ravager.getWave() != finalWave) {
            raid.removeFromRaid(ravager, true);
            event.setCanceled(true);
            return;
        }

        UUID currentBoss = raidBosses.get(raid.getId());
        // A second final-wave ravager in a raid that already has a boss is removed the same way.
        // The equals check lets the current boss pass if it joins again.
        if (currentBoss != null && !currentBoss.equals(ravager.getUUID())) {
            raid.removeFromRaid(ravager, true);
            event.setCanceled(true);
            return;
        }

        // The boss tag and a cleared fallen flag are written first, so the next ensureRider call
        // spawns a rider for it.
        ravager.getPersistentData().putBoolean(RAVAGER_BOSS_TAG, true);
        ravager.getPersistentData().putBoolean(RIDER_FALLEN_TAG, false);
        // The ravager leaves the raid and joins its wave again around the change to 300 max
        // health, so the raid registers it with the new stats.
        raid.removeFromRaid(ravager, true);
        ensureBossStats(ravager, BOSS_HEALTH, true);
        raid.joinRaid(ravager.getWave(), ravager, null, true);
        // Plain put is used here because the check above has already confirmed that no other boss
        // is mapped for this raid.
        raidBosses.put(raid.getId(), ravager.getUUID());

        RavagerRaidState state = activeStates.computeIfAbsent(ravager.getUUID(), ignored -> new RavagerRaidState());
        state.onJoin(ravager, false);
    }

    private static int finalWaveCount(Raid raid, ServerLevel serverLevel) {
        // The final wave equals the difficulty's group count, plus one bonus wave when the raid
        // omen level is above 1.
        return raid.getNumGroups(serverLevel.getDifficulty()) + (raid.getRaidOmenLevel() > 1 ? 1 : 0);
    }

    private static boolean isCustomRavager(Ravager ravager) {
        return ravager.getPersistentData().getBoolean(RAVAGER_BOSS_TAG);
    }

    private static boolean isCustomIllusioner(Raider raider) {
        return raider.getPersistentData().getBoolean(ILLUSIONER_RIDER_TAG);
    }

    /**
     * Returns null when the parent tag is absent; callers treat that as an unpaired entity.
     */
    private static UUID readParentRavager(Entity entity) {
        return entity.getPersistentData().hasUUID(PARENT_RAVAGER_TAG) ? entity.getPersistentData().getUUID(PARENT_RAVAGER_TAG) : null;
    }

    /**
     * Every area attack in this file filters its victims through this check. It excludes dead
     * targets, the attacker itself, entities allied by team rules, and the boss's own ravager and
     * rider pairing.
     */
    static boolean canDamageEncounterTarget(LivingEntity owner, LivingEntity target) {
        return target.isAlive() && target != owner && !target.isAlliedTo(owner) && !isProtectedEncounterPair(owner, target);
    }

    /**
     * Returns true when one side is a tagged ravager and the other's parent tag names it, or when
     * both carry the same parent UUID. A null side or a self-pair returns false; self-damage is
     * excluded separately in canDamageEncounterTarget.
     */
    private static boolean isProtectedEncounterPair(Entity first, Entity second) {
        if (first == null || second == null || first == second) {
            return false;
        }

        UUID firstParent = readParentRavager(first);
        UUID secondParent = readParentRavager(second);

        if (first instanceof Ravager ravager && isCustomRavager(ravager) && secondParent != null && ravager.getUUID().equals(secondParent)) {
            return true;
        }
        if (second instanceof Ravager ravager && isCustomRavager(ravager) && firstParent != null && ravager.getUUID().equals(firstParent)) {
            return true;
        }
        return firstParent != null && firstParent.equals(secondParent);
    }

    /**
     * Checks both the responsible entity and the direct entity, such as a projectile. The second
     * check is skipped when they are the same object.
     */
    private static boolean isPairedFriendlyFire(LivingEntity target, LivingIncomingDamageEvent event) {
        Entity attacker = event.getSource().getEntity();
        Entity directEntity = event.getSource().getDirectEntity();
        return isProtectedEncounterPair(target, attacker)
                || (directEntity != attacker && isProtectedEncounterPair(target, directEntity));
    }

    /**
     * Returns the parent only while it is loaded, alive and still tagged as the boss; otherwise
     * null, which lifts the rider's health floor.
     */
    private static Ravager resolveParentRavager(ServerLevel level, Illusioner illusioner) {
        UUID parentId = readParentRavager(illusioner);
        if (parentId == null) {
            return null;
        }
        Entity entity = level.getEntity(parentId);
        return entity instanceof Ravager ravager && ravager.isAlive() && isCustomRavager(ravager) ? ravager : null;
    }

    // Sets the max health base value, keeping the current health ratio unless a full heal is requested.
    private static void ensureBossStats(LivingEntity entity, double maxHealth, boolean healToFull) {
        AttributeInstance attribute = entity.getAttribute(Attributes.MAX_HEALTH);
        if (attribute == null) {
            return;
        }
        // The old max is floored at 1 so the ratio never divides by zero.
        double oldMax = Math.max(1.0D, attribute.getBaseValue());
        if (Math.abs(oldMax - maxHealth) > 0.01D) {
            // Example: base 20 with health 10 gives a ratio of 0.5, so the new health is 150 out
            // of 300, or 300 when a full heal is requested. The clamp keeps health at least 1, so
            // a change of max never kills.
            double ratio = Mth.clamp(entity.getHealth() / (float) oldMax, 0.0F, 1.0F);
            attribute.setBaseValue(maxHealth);
            float newHealth = healToFull ? (float) maxHealth : (float) (ratio * maxHealth);
            entity.setHealth(Mth.clamp(newHealth, 1.0F, (float) maxHealth));
            return;
        }
        // When the max already matches, health is touched only for a requested heal, which makes
        // the per-tick calls in tick cost nothing.
        if (healToFull) {
            entity.setHealth((float) maxHealth);
        }
    }

    /**
     * Holds one boss encounter. It is created by the handler, mutated from the join, damage and
     * tick paths, and dropped with cleanup when the boss dies or the mode turns off.
     */
    private static final class RavagerRaidState {
        /**
         * Whether onJoin has run once. It decides whether the intro and the full heal apply on the
         * first join only.
         */
        private boolean initialized;
        private boolean introPlayed;
        /**
         * Countdown for the intro. While it is above zero, tick returns early and both damage
         * paths zero every hit.
         */
        private int introTicks;
        /**
         * Either 1 or 2. It selects the deck pools, damage values, cooldowns and visuals
         * throughout.
         */
        private int currentPhase = 1;
        /**
         * Set by the ravager damage path when a hit is capped at the threshold, and consumed by
         * tick to start the transition.
         */
        private boolean pendingPhaseTwo;
        /**
         * Counts down from 58 during the phase change. The boss pair is invulnerable and attacks
         * are suspended until it reaches zero.
         */
        private int transitionTicks;
        /**
         * Ticks to wait before the next attack. They count down only while a target exists and no
         * attack of that kind is running, so the first ravager attack comes 42 ticks after the
         * intro with a target present.
         */
        private int ravagerAttackCooldown = 42;
        /**
         * Ticks elapsed in the running attack, passed to the pattern methods that fire their
         * effects on chosen ticks.
         */
        private int ravagerAttackTick;
        private int illusionerAttackCooldown = 24;
        private int illusionerAttackTick;
        /**
         * Advanced by 3 and by 5 on each deck refill, so successive refills start the pattern
         * cycle at a different entry.
         */
        private int ravagerRotationOffset;
        private int illusionerRotationOffset;
        /**
         * After a reload, the number of ticks to keep looking for an existing rider before it is
         * declared fallen.
         */
        private int riderRecoveryTicks;
        private RavagerAttackPattern currentRavagerAttack;
        private IllusionerAttackPattern currentIllusionerAttack;
        /**
         * Decks are drained from the front, one pattern per attack. When a deck empties, it is
         * refilled from the phase's pool.
         */
        private final List<RavagerAttackPattern> ravagerDeck = new ArrayList<>();
        private final List<IllusionerAttackPattern> illusionDeck = new ArrayList<>();
        /**
         * Sword constructs keep ticking through tick after the attack that summoned them ends,
         * until their own tick returns false or the rider is gone.
         */
        private final List<IllusionSwordConstruct> activeSwords = new ArrayList<>();
        /**
         * UUIDs of the AI-less vexes from bastionSwarm. Each living one absorbs one hit on the
         * rider.
         */
        private final List<UUID> activeShieldVexes = new ArrayList<>();
        /**
         * Index 0 holds the newest target position. The shared Vec3.ZERO instance marks an empty
         * slot, and readers skip slots holding that reference.
         */
        private final Vec3[] recentTargetAnchors = new Vec3[]{Vec3.ZERO, Vec3.ZERO, Vec3.ZERO};
        private UUID riderUuid;
        /**
         * The target position captured when an attack starts. flatDirection and chapelCollapse
         * fall back to it when the target is null.
         */
        private Vec3 storedTargetPos = Vec3.ZERO;

        void onJoin(Ravager ravager, boolean loadedFromDisk) {
            // Full heal only on a first, non-reload join. Later joins keep the health ratio, or
            // change nothing when max health already matches.
            ensureBossStats(ravager, BOSS_HEALTH, !loadedFromDisk && !initialized);
            if (!initialized) {
                // A boss loaded from disk is treated as having played its intro, so a reload does
                // not replay the title.
                introPlayed = loadedFromDisk;
            }
            // The saved rider UUID replaces the field when present; otherwise the field keeps any
            // UUID it already had.
            riderUuid = ravager.getPersistentData().hasUUID(RIDER_UUID_TAG) ? ravager.getPersistentData().getUUID(RIDER_UUID_TAG) : riderUuid;
            // After a reload the rider may join the level later than the ravager; wait before declaring it fallen.
            riderRecoveryTicks = loadedFromDisk && riderUuid != null && !ravager.getPersistentData().getBoolean(RIDER_FALLEN_TAG) ? 40 : 0;
            // The phase is rebuilt from health. For example, a boss reloaded at 120 health resumes
            // in phase 2 without replaying the transition.
            currentPhase = ravager.getHealth() <= PHASE_TWO_THRESHOLD ? 2 : 1;
            ravager.setNoAi(true);
            ravager.setPersistenceRequired();
            initialized = true;
        }

        /**
         * Leftovers are discarded and a living rider is freed as an ordinary illusioner. The rider
         * is resolved before its UUID tag is removed, because resolveRider reads that tag.
         */
        void cleanup(ServerLevel level, Ravager ravager) {
            activeSwords.forEach(construct -> construct.discard(level));
            activeSwords.clear();
            discardShieldVexes(level);
            Illusioner rider = resolveRider(level, ravager);
            if (rider != null && rider.isAlive()) {
                releaseRider(ravager, rider);
            }
            ravager.getPersistentData().remove(RIDER_UUID_TAG);
        }

        void beforeIncomingDamage(Ravager ravager, LivingIncomingDamageEvent event) {
            // Hits from the paired rider, or from anything sharing its parent tag, deal nothing
            // and grant a short 4-tick immunity window.
            if (isPairedFriendlyFire(ravager, event)) {
                event.setAmount(0.0F);
                event.setInvulnerabilityTicks(4);
                return;
            }

            if (introTicks > 0 || transitionTicks > 0) {
                event.setAmount(0.0F);
                event.setInvulnerabilityTicks(10);
                return;
            }

            // Damage is capped at the phase two threshold so the transition always plays.
            if (currentPhase == 1) {
                // Example: at 170 health a 30 damage hit projects 140, so the amount becomes 20.
                // The boss stops at 150 and the next tick starts the transition. A boss already
                // sitting at 150 takes 0.
                float projected = ravager.getHealth() - event.getAmount();
                if (projected <= PHASE_TWO_THRESHOLD) {
                    event.setAmount(Math.max(0.0F, ravager.getHealth() - PHASE_TWO_THRESHOLD));
                    pendingPhaseTwo = true;
                    event.setInvulnerabilityTicks(10);
                    return;
                }
            }

            // Regular hits get a shorter immunity window in phase two: 4 ticks there against 6 in
            // phase one.
            event.setInvulnerabilityTicks(currentPhase == 2 ? 4 : 6);
        }

        void beforeIncomingDamage(Illusioner illusioner, LivingIncomingDamageEvent event) {
            if (isPairedFriendlyFire(illusioner, event)) {
                event.setAmount(0.0F);
                event.setInvulnerabilityTicks(4);
                return;
            }

            if (introTicks > 0 || transitionTicks > 0) {
                event.setAmount(0.0F);
                event.setInvulnerabilityTicks(10);
                return;
            }

            // While the parent ravager lives, the rider cannot drop below one health.
            if (illusioner.level() instanceof ServerLevel level) {
                Ravager parent = resolveParentRavager(level, illusioner);
                if (parent != null) {
                    // Example: at 5 health an 8 damage hit is cut to 4, leaving 1; at 1 health any
                    // hit is cancelled. These returns come before the shield check, so a vex is
                    // spent only on hits the rider could survive or once the parent is gone.
                    if (illusioner.getHealth() <= 1.0F) {
                        event.setAmount(0.0F);
                        event.setInvulnerabilityTicks(10);
                        return;
                    }
                    float projected = illusioner.getHealth() - event.getAmount();
                    if (projected <= 0.0F) {
                        event.setAmount(Math.max(0.0F, illusioner.getHealth() - 1.0F));
                        event.setInvulnerabilityTicks(10);
                        return;
                    }
                }
            }

            // Outside a server level null is passed, and consumeShieldVex then reports no shield.
            if (consumeShieldVex(illusioner.level() instanceof ServerLevel level ? level : null, illusioner.position())) {
                event.setAmount(0.0F);
                event.setInvulnerabilityTicks(6);
                return;
            }

            event.setInvulnerabilityTicks(currentPhase == 2 ? 3 : 4);
        }

        void tick(ServerLevel level, Ravager ravager) {
            // Max health, no-AI and persistence are reasserted each tick. The stat call is a no-op
            // once max health is 300.
            ensureBossStats(ravager, BOSS_HEALTH, false);
            ravager.setNoAi(true);
            ravager.setPersistenceRequired();
            purgeVanillaPassengers(ravager);
            // The recovery window counts down before the rider search, so a rider still missing
            // when it hits zero is marked fallen in resolveRider.
            if (riderRecoveryTicks > 0) {
                riderRecoveryTicks--;
            }

            // Finds, remounts or spawns the rider. It returns null while waiting for a reloaded
            // rider, and after the rider has fallen.
            Illusioner rider = ensureRider(level, ravager);
            if (rider != null) {
                ensureBossStats(rider, BOSS_HEALTH, false);
                rider.setNoAi(true);
                rider.setPersistenceRequired();
                // Once a rider is found, the recovery window is no longer needed.
                riderRecoveryTicks = 0;
            }

            LivingEntity target = resolveTarget(level, ravager, rider);
            rememberTarget(target);
            // Without a rider, every construct is dropped from the list. Otherwise each
            // construct's own tick result decides whether it stays.
            activeSwords.removeIf(construct -> rider == null || !construct.tick(level, rider, target));
            tickShieldVexes(level, rider, target);
            tickMountIllusions(level, ravager, rider);

            // The intro starts on the first tick that finds a target, so a boss with no player in
            // range waits silently.
            if (!introPlayed && target != null) {
                startIntro(level, ravager);
            }

            // During the intro, the return below skips movement, attacks and the transition.
            if (introTicks > 0) {
                tickIntro(level, ravager, rider);
                introTicks--;
                return;
            }

            // A transition is started only when none is running. startPhaseTransition clears the
            // pending flag itself.
            if (pendingPhaseTwo && transitionTicks == 0) {
                startPhaseTransition(level, ravager, rider);
            }

            if (transitionTicks > 0) {
                tickTransition(level, ravager, rider, target);
                transitionTicks--;
                // On the transition's last tick the boss enters phase 2. Cooldowns reset to 24 and
                // 14 ticks, and both decks are emptied so the next draw refills from the phase two
                // pools.
                if (transitionTicks <= 0) {
                    currentPhase = 2;
                    pendingPhaseTwo = false;
                    ravagerAttackCooldown = baseRavagerCooldown();
                    illusionerAttackCooldown = baseIllusionerCooldown();
                    ravagerDeck.clear();
                    illusionDeck.clear();
                    level.playSound(null, ravager.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.8F, 0.7F);
                }
                return;
            }

            if (target == null) {
                // With no target the ravager's velocity is damped to 60 percent each tick, letting
                // it come to rest.
                ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.60D));
            } else {
                keepPressureOnTarget(ravager, rider, target);
            }

            // An attack runs with tick values 0 up to duration minus 1, then finishRavagerAttack
            // sets the next cooldown. The pre-decrement means a cooldown of 1 starts the next
            // attack on the following tick.
            if (currentRavagerAttack != null) {
                executeRavagerAttack(level, ravager, rider, target, currentRavagerAttack, ravagerAttackTick);
                ravagerAttackTick++;
                if (ravagerAttackTick >= currentRavagerAttack.duration()) {
                    finishRavagerAttack(ravager);
                }
            } else if (target != null && --ravagerAttackCooldown <= 0) {
                startRavagerAttack(ravager, target, nextRavagerAttack());
            }

            // The rider's attacks are skipped when it is absent or dead, while the ravager half
            // above has already run.
            if (rider == null || !rider.isAlive()) {
                return;
            }

            if (currentIllusionerAttack != null) {
                executeIllusionerAttack(level, ravager, rider, target, currentIllusionerAttack, illusionerAttackTick);
                illusionerAttackTick++;
                if (illusionerAttackTick >= currentIllusionerAttack.duration()) {
                    finishIllusionerAttack(rider);
                }
            } else if (target != null && --illusionerAttackCooldown <= 0) {
                startIllusionerAttack(rider, target, nextIllusionerAttack());
            }
        }

        /**
         * Tries four things in order: an existing rider, holding off during a reload's recovery
         * window, giving up once the fallen flag is set, and only then spawning a fresh
         * illusioner.
         */
        private Illusioner ensureRider(ServerLevel level, Ravager ravager) {
            Illusioner rider = resolveRider(level, ravager);
            if (rider != null) {
                return rider;
            }

            if (riderRecoveryTicks > 0 && ravager.getPersistentData().hasUUID(RIDER_UUID_TAG)) {
                return null;
            }

            if (ravager.getPersistentData().getBoolean(RIDER_FALLEN_TAG)) {
                return null;
            }

            Illusioner illusioner = EntityType.ILLUSIONER.create(level);
            if (illusioner == null) {
                return null;
            }

            // The illusioner is placed 1.1 blocks above the ravager, facing its yaw.
            illusioner.moveTo(ravager.getX(), ravager.getY() + 1.1D, ravager.getZ(), ravager.getYRot(), 0.0F);
            illusioner.getPersistentData().putBoolean(ILLUSIONER_RIDER_TAG, true);
            illusioner.getPersistentData().putUUID(PARENT_RAVAGER_TAG, ravager.getUUID());
            illusioner.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            ensureBossStats(illusioner, BOSS_HEALTH, true);
            illusioner.setNoAi(true);
            illusioner.setPersistenceRequired();
            // It is added to the level before it mounts, so its join event sees no vehicle and
            // onEntityJoin's rider branch does not run for this spawn.
            level.addFreshEntity(illusioner);
            illusioner.startRiding(ravager, true);
            Raid raid = ravager.getCurrentRaid();
            if (raid != null) {
                // The rider joins the ravager's wave of the same raid.
                raid.joinRaid(ravager.getWave(), illusioner, null, true);
            }
            // The UUID goes both into the field and into the ravager's tag, so it can be found
            // again after a reload.
            riderUuid = illusioner.getUUID();
            ravager.getPersistentData().putUUID(RIDER_UUID_TAG, riderUuid);
            ravager.getPersistentData().putBoolean(RIDER_FALLEN_TAG, false);
            return illusioner;
        }

        /**
         * Looks for the rider by UUID from the field or tag, then among tagged passengers, then
         * among tagged illusioners within 4 blocks whose parent is this ravager. Each hit remounts
         * it if needed and rewrites the ravager's tags.
         */
        private Illusioner resolveRider(ServerLevel level, Ravager ravager) {
            if (riderUuid == null && ravager.getPersistentData().hasUUID(RIDER_UUID_TAG)) {
                riderUuid = ravager.getPersistentData().getUUID(RIDER_UUID_TAG);
            }

            if (riderUuid != null) {
                Entity entity = level.getEntity(riderUuid);
                if (entity instanceof Illusioner illusioner && illusioner.isAlive()) {
                    if (!illusioner.isPassenger()) {
                        illusioner.startRiding(ravager, true);
                    }
                    ravager.getPersistentData().putUUID(RIDER_UUID_TAG, illusioner.getUUID());
                    ravager.getPersistentData().putBoolean(RIDER_FALLEN_TAG, false);
                    return illusioner;
                }
            }

            for (Entity passenger : ravager.getPassengers()) {
                if (passenger instanceof Illusioner illusioner && isCustomIllusioner(illusioner)) {
                    riderUuid = illusioner.getUUID();
                    ravager.getPersistentData().putUUID(RIDER_UUID_TAG, riderUuid);
                    ravager.getPersistentData().putBoolean(RIDER_FALLEN_TAG, false);
                    return illusioner;
                }
            }

            AABB nearby = ravager.getBoundingBox().inflate(4.0D);
            for (Illusioner illusioner : level.getEntitiesOfClass(Illusioner.class, nearby, candidate -> candidate.isAlive() && isCustomIllusioner(candidate))) {
                if (ravager.getUUID().equals(readParentRavager(illusioner))) {
                    riderUuid = illusioner.getUUID();
                    if (!illusioner.isPassenger()) {
                        illusioner.startRiding(ravager, true);
                    }
                    ravager.getPersistentData().putUUID(RIDER_UUID_TAG, riderUuid);
                    ravager.getPersistentData().putBoolean(RIDER_FALLEN_TAG, false);
                    return illusioner;
                }
            }

            // During the recovery window a miss returns null without marking anything, giving a
            // reloaded rider time to load.
            if (riderRecoveryTicks > 0) {
                return null;
            }

            // A boss that had a rider and lost it is flagged fallen, which stops ensureRider from
            // spawning a replacement. A boss that never had one returns null here, and ensureRider
            // spawns one.
            if (riderUuid != null) {
                ravager.getPersistentData().putBoolean(RIDER_FALLEN_TAG, true);
                ravager.getPersistentData().remove(RIDER_UUID_TAG);
            }
            riderUuid = null;
            return null;
        }

        private void purgeVanillaPassengers(Ravager ravager) {
            // The passenger list is copied because stopRiding changes it during the loop.
            // Passengers that are not raiders are left on.
            for (Entity passenger : new ArrayList<>(ravager.getPassengers())) {
                if (passenger instanceof Raider raider && !isCustomIllusioner(raider)) {
                    Raid raid = raider.getCurrentRaid();
                    if (raid != null) {
                        raid.removeFromRaid(raider, true);
                    }
                    raider.stopRiding();
                    raider.discard();
                }
            }
        }

        /**
         * Sets the fallen flag so no replacement spawns, restores the rider's AI, and strips both
         * rider tags, so the handler stops treating it as a boss rider.
         */
        private void releaseRider(Ravager ravager, Illusioner rider) {
            ravager.getPersistentData().putBoolean(RIDER_FALLEN_TAG, true);
            ravager.getPersistentData().remove(RIDER_UUID_TAG);
            riderUuid = null;
            rider.stopRiding();
            rider.setNoAi(false);
            rider.getPersistentData().remove(PARENT_RAVAGER_TAG);
            rider.getPersistentData().remove(ILLUSIONER_RIDER_TAG);
        }

        /**
         * Cosmetic orbiting echoes around the mount. Phase 1 draws 2 at radius 1.85, and phase 2
         * draws 4 at radius 2.5. MIRAGE_PROCESSION or MIRROR_FUNERAL adds one echo and 0.45
         * radius, so phase 2 then draws 5 echoes spaced 72 degrees apart.
         */
        private void tickMountIllusions(ServerLevel level, Ravager ravager, Illusioner rider) {
            if (rider == null || !rider.isAlive()) {
                return;
            }

            int echoes = currentPhase == 2 ? 4 : 2;
            double radius = currentPhase == 2 ? 2.5D : 1.85D;
            double spin = ravager.tickCount * (currentPhase == 2 ? 0.28D : 0.18D);
            if (currentRavagerAttack == RavagerAttackPattern.MIRAGE_PROCESSION || currentIllusionerAttack == IllusionerAttackPattern.MIRROR_FUNERAL) {
                echoes += 1;
                radius += 0.45D;
            }
            for (int i = 0; i < echoes; i++) {
                double angle = spin + (Math.PI * 2.0D * i / echoes);
                Vec3 echo = ravager.position().add(orbitOffset(angle, radius, 0.95D + Math.sin(angle * 1.7D) * 0.18D));
                level.sendParticles(ParticleTypes.CLOUD, echo.x, echo.y, echo.z, 2, 0.08D, 0.18D, 0.08D, 0.0D);
                emitBurst(level, echo, ILLUSION_DUST, 2, 0.02D);
                emitLine(level, echo.add(0.0D, 0.75D, 0.0D), echo.add(0.0D, -0.45D, 0.0D), 3, ILLUSION_DUST);
            }
            if (currentPhase == 2 && ravager.tickCount % 18 == 0) {
                level.playSound(null, ravager.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 0.45F, 1.15F);
            }
        }

        /**
         * Target priority is the ravager's target, then the rider's, then the nearest player
         * within 84 blocks who is not in creative or spectator mode. Whichever wins is copied to
         * the other entity so both aim at the same target.
         */
        private LivingEntity resolveTarget(ServerLevel level, Ravager ravager, Illusioner rider) {
            LivingEntity target = ravager.getTarget();
            if (isValidTarget(target)) {
                if (rider != null) {
                    rider.setTarget(target);
                }
                return target;
            }

            if (rider != null && isValidTarget(rider.getTarget())) {
                ravager.setTarget(rider.getTarget());
                return rider.getTarget();
            }

            Player nearest = level.getNearestPlayer(ravager.getX(), ravager.getY(), ravager.getZ(), TARGET_RANGE,
                    candidate -> candidate instanceof Player player && !player.isCreative() && !player.isSpectator());
            if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
                ravager.setTarget(nearest);
                if (rider != null) {
                    rider.setTarget(nearest);
                }
                return nearest;
            }
            return null;
        }

        /**
         * Any living non-player counts as a target. Players count only outside creative and
         * spectator mode.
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

        // Keeps the latest target position and shifts older anchors back every eighth tick.
        private void rememberTarget(LivingEntity target) {
            if (target == null) {
                return;
            }
            Vec3 anchor = target.position().add(0.0D, target.getBbHeight() * 0.60D, 0.0D);
            // The first sample fills the empty front slot, and a shift happens on ticks where the
            // target's own tick counter is a multiple of 8. Slots 1 and 2 therefore hold positions
            // roughly 8 and 16 ticks old. Anchors sit at 60 percent of the target's height.
            if (recentTargetAnchors[0] == Vec3.ZERO || target.tickCount % 8 == 0) {
                recentTargetAnchors[2] = recentTargetAnchors[1];
                recentTargetAnchors[1] = recentTargetAnchors[0];
                recentTargetAnchors[0] = anchor;
            } else {
                recentTargetAnchors[0] = anchor;
            }
        }

        private void startIntro(ServerLevel level, Ravager ravager) {
            introPlayed = true;
            // The intro lasts the estimated title duration plus 16 ticks. Any running attack and
            // both decks are reset, so fighting starts fresh afterwards.
            introTicks = BossCinematics.estimateTitleDuration("BEAST MASTER", "The Illusioner") + 16;
            currentRavagerAttack = null;
            currentIllusionerAttack = null;
            ravagerAttackTick = 0;
            illusionerAttackTick = 0;
            ravagerDeck.clear();
            illusionDeck.clear();
            BossCinematics.sendTitle(level, ravager, CINEMATIC_RANGE, "BEAST MASTER", "The Illusioner");
        }

        private void tickIntro(ServerLevel level, Ravager ravager, Illusioner rider) {
            // The boss is pinned to its own position each intro tick.
            freezeRavager(level, ravager, rider, ravager.position());
            emitBurst(level, center(ravager), BLOOD_DUST, 10, 0.45D);
            emitCircle(level, groundCenter(ravager), 3.8D, 26, BLOOD_DUST);
            level.sendParticles(ParticleTypes.CLOUD, ravager.getX(), ravager.getY() + 1.2D, ravager.getZ(), 12, 0.7D, 0.5D, 0.7D, 0.01D);
        }

        private void startPhaseTransition(ServerLevel level, Ravager ravager, Illusioner rider) {
            pendingPhaseTwo = false;
            // 58 ticks of transition. The rider's 60-tick invisibility just outlasts it. Swords
            // are discarded and attacks reset so nothing carries into phase two.
            transitionTicks = 58;
            currentRavagerAttack = null;
            currentIllusionerAttack = null;
            ravagerAttackTick = 0;
            illusionerAttackTick = 0;
            ravagerDeck.clear();
            illusionDeck.clear();
            activeSwords.forEach(construct -> construct.discard(level));
            activeSwords.clear();
            level.playSound(null, ravager.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.2F, 0.72F);
            if (rider != null) {
                rider.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false));
            }
        }

        private void tickTransition(ServerLevel level, Ravager ravager, Illusioner rider, LivingEntity target) {
            freezeRavager(level, ravager, rider, ravager.position());
            emitBurst(level, center(ravager), BLOOD_DUST, 12, 0.60D);
            emitBurst(level, center(ravager), ILLUSION_DUST, 8, 0.50D);
            emitCircle(level, groundCenter(ravager), 5.2D, 32, BLOOD_DUST);
            // transitionTicks counts down from 58, so fang rings fire at 56, 48, ... 8. The radius
            // grows from 3.1 at 56 to 5.5 at 8. Rings center on the target and are cast by the
            // rider when present.
            if (target != null && transitionTicks % 8 == 0) {
                spawnFangRing(level, rider != null ? rider : ravager, target.position(), 3.0D + (58 - transitionTicks) * 0.05D, 8, 6);
            }
        }

        /**
         * Both entities turn toward the target. Movement steering stops while a ravager attack
         * runs, because the attack controls motion then.
         */
        private void keepPressureOnTarget(Ravager ravager, Illusioner rider, LivingEntity target) {
            faceEntity(ravager, target.position());
            if (rider != null) {
                faceEntity(rider, target.position());
            }
            if (currentRavagerAttack != null) {
                return;
            }

            // Beyond 11 blocks, or 8 in phase 2, velocity becomes 45 percent of the old velocity
            // plus a step toward the target and a sine-driven sideways sway. Inside that range it
            // is damped to 72 percent.
            double preferredDistance = currentPhase == 2 ? 8.0D : 11.0D;
            double distance = ravager.distanceTo(target);
            if (distance > preferredDistance) {
                Vec3 direction = safeNormalize(target.position().subtract(ravager.position()));
                Vec3 drift = new Vec3(-direction.z, 0.0D, direction.x).scale(Math.sin(ravager.tickCount * 0.13D) * (currentPhase == 2 ? 0.11D : 0.07D));
                ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.45D).add(direction.scale(currentPhase == 2 ? 0.36D : 0.29D)).add(drift));
            } else {
                ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.72D));
            }
        }

        private RavagerAttackPattern nextRavagerAttack() {
            if (ravagerDeck.isEmpty()) {
                refillRavagerDeck();
            }
            // The deck is refilled only when empty, then drawn from the front, so a whole pool is
            // used before any pattern repeats.
            return ravagerDeck.remove(0);
        }

        private IllusionerAttackPattern nextIllusionerAttack() {
            if (illusionDeck.isEmpty()) {
                refillIllusionerDeck();
            }
            return illusionDeck.remove(0);
        }

        private void refillRavagerDeck() {
            List<RavagerAttackPattern> pool = new ArrayList<>(currentPhase == 1 ? RavagerAttackPattern.phaseOnePatterns() : RavagerAttackPattern.phaseTwoRoster());
            if (!pool.isEmpty()) {
                // floorMod keeps the rotation in range. With a pool of 5 and a step of 3,
                // successive refills start at entries 0, 3 and 1.
                Collections.rotate(pool, -Math.floorMod(ravagerRotationOffset, pool.size()));
                ravagerRotationOffset += 3;
            }
            ravagerDeck.addAll(pool);
        }

        private void refillIllusionerDeck() {
            List<IllusionerAttackPattern> pool = new ArrayList<>(currentPhase == 1 ? IllusionerAttackPattern.phaseOnePatterns() : IllusionerAttackPattern.phaseTwoRoster());
            if (!pool.isEmpty()) {
                // With a step of 5 and a pool of 7, successive refills start at entries 0, 5 and
                // 3.
                Collections.rotate(pool, -Math.floorMod(illusionerRotationOffset, pool.size()));
                illusionerRotationOffset += 5;
            }
            illusionDeck.addAll(pool);
        }

        private void startRavagerAttack(Ravager ravager, LivingEntity target, RavagerAttackPattern pattern) {
            currentRavagerAttack = pattern;
            ravagerAttackTick = 0;
            // The target position is captured for patterns that need a fallback direction if the
            // target is lost mid-attack.
            storedTargetPos = target.position();
            ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.35D));
            ravager.level().playSound(null, ravager.blockPosition(), SoundEvents.RAVAGER_AMBIENT, SoundSource.HOSTILE, 1.5F, currentPhase == 2 ? 0.72F : 0.88F);
        }

        private void finishRavagerAttack(Ravager ravager) {
            // After the last pattern of a deck, a longer random cooldown follows, shortened by 8
            // in phase 2 but never below 12: a roll of 40 gives 32, and a roll of 18 gives 12.
            // Mid-deck, a short family-based bridge keeps the combo going.
            ravagerAttackCooldown = ravagerDeck.isEmpty()
                    ? Math.max(12, currentRavagerAttack.randomCooldown(ravager.getRandom()) - (currentPhase - 1) * 8)
                    : comboBridge(currentRavagerAttack.family());
            currentRavagerAttack = null;
            ravagerAttackTick = 0;
        }

        private void startIllusionerAttack(Illusioner rider, LivingEntity target, IllusionerAttackPattern pattern) {
            currentIllusionerAttack = pattern;
            illusionerAttackTick = 0;
            storedTargetPos = target.position();
            rider.level().playSound(null, rider.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.1F, currentPhase == 2 ? 0.80F : 1.0F);
        }

        private void finishIllusionerAttack(Illusioner rider) {
            // The rider uses the same scheme, cutting 6 ticks in phase 2 with a floor of 10.
            illusionerAttackCooldown = illusionDeck.isEmpty()
                    ? Math.max(10, currentIllusionerAttack.randomCooldown(rider.getRandom()) - (currentPhase - 1) * 6)
                    : illusionBridge(currentIllusionerAttack.family());
            currentIllusionerAttack = null;
            illusionerAttackTick = 0;
        }

        /**
         * Used only when phase two begins; phase one starts from the field initializers.
         */
        private int baseRavagerCooldown() {
            return currentPhase == 2 ? 24 : 36;
        }

        private int baseIllusionerCooldown() {
            return currentPhase == 2 ? 14 : 20;
        }

        /**
         * Short gaps between consecutive patterns of one deck, with roars and ally calls given the
         * longest pause.
         */
        private int comboBridge(RavagerAttackPattern.AttackFamily family) {
            return switch (family) {
                case ROAR -> currentPhase == 2 ? 10 : 14;
                case ALLY -> currentPhase == 2 ? 14 : 18;
                case MELEE -> currentPhase == 2 ? 8 : 12;
            };
        }

        private int illusionBridge(IllusionerAttackPattern.AttackFamily family) {
            return switch (family) {
                case FANG -> currentPhase == 2 ? 8 : 12;
                case BOW -> currentPhase == 2 ? 6 : 10;
                case SWORD -> currentPhase == 2 ? 10 : 14;
                case VEX -> currentPhase == 2 ? 14 : 18;
                case PARTICLE -> currentPhase == 2 ? 10 : 14;
            };
        }

        private void executeRavagerAttack(ServerLevel level, Ravager ravager, Illusioner rider, LivingEntity target, RavagerAttackPattern attack, int tick) {
            // The telegraph runs before the pattern on each attack tick.
            telegraphRavager(level, ravager, attack, tick);
            switch (attack) {
                case THRONEBREAKER_BELLOW -> thronebreakerBellow(level, ravager, tick);
                case FALSE_MERCY_HOWL -> falseMercyHowl(level, ravager, target, tick);
                case BLACK_BANNER_REHEARSAL -> blackBannerRehearsal(level, ravager, tick);
                case GORE_COMPASS -> goreCompass(level, ravager, target, tick);
                case KNEECAP_SHUNT -> kneecapShunt(level, ravager, target, tick);
                case BUTCHERS_PINWHEEL -> butchersPinwheel(level, ravager, target, tick);
                case PALISADE_TRAMPLE -> palisadeTrample(level, ravager, target, tick);
                case OSSUARY_VAULT -> ossuaryVault(level, ravager, rider, target, tick);
                case CHAPEL_COLLAPSE -> chapelCollapse(level, ravager, target, tick);
                case KINGBREAKER_DIRGE -> kingbreakerDirge(level, ravager, target, tick);
                case TYRANTS_DRUM -> tyrantsDrum(level, ravager, tick);
                case MIRAGE_PROCESSION -> mirageProcession(level, ravager, rider, target, tick);
                case CATAPULT_KICK -> catapultKick(level, ravager, rider, target, tick);
                case PROCESSIONAL_GRINDER -> processionalGrinder(level, ravager, target, tick);
            }
        }

        private void executeIllusionerAttack(ServerLevel level, Ravager ravager, Illusioner rider, LivingEntity target, IllusionerAttackPattern attack, int tick) {
            telegraphIllusioner(level, ravager, rider, attack, tick);
            switch (attack) {
                case STITCHED_RUNWAY -> stitchedRunway(level, rider, target, tick);
                case BISHOPS_GAMBIT -> bishopsGambit(level, rider, target, tick);
                case CHORAL_CAGE -> choralCage(level, rider, target, tick);
                case HINGE_BREAKER -> hingeBreaker(level, rider, target, tick);
                case SERPENT_LEDGER -> serpentLedger(level, rider, target, tick);
                case MIRROR_FUNERAL -> mirrorFuneral(level, ravager, rider, target, tick);
                case GILDED_TACKSHOT -> gildedTackshot(level, rider, target, tick);
                case SKY_TITHE -> skyTithe(level, rider, target, tick);
                case FALSE_VOLLEY -> falseVolley(level, rider, target, tick);
                case STAIRCASE_SALVO -> staircaseSalvo(level, rider, target, tick);
                case CROWN_OF_NAILS -> crownOfNails(level, rider, target, tick);
                case TAILORS_MEASURE -> tailorsMeasure(level, rider, target, tick);
                case RELIQUARY_ORBIT, GAVEL_RAIN, THIEFS_MERIDIAN, VOWBREAKER_WALTZ -> swordDance(level, rider, target, attack, tick);
                case CHOIR_OF_TEETH -> choirOfTeeth(level, rider, target, tick);
                case BASTION_SWARM -> bastionSwarm(level, rider, tick);
                case GLASS_PRAYER -> glassPrayer(level, rider, target, tick);
                case SCRIPTURE_SHRED -> scriptureShred(level, rider, target, tick);
                case LANTERN_PARISH -> lanternParish(level, rider, tick);
                case ASH_TITHE -> ashTithe(level, ravager, rider, target, tick);
            }
        }

        private void telegraphRavager(ServerLevel level, Ravager ravager, RavagerAttackPattern attack, int tick) {
            // Bursts only on even ticks 0 to 10, giving six warning puffs, red for roar patterns
            // and blue otherwise.
            if (tick > 10 || tick % 2 != 0) {
                return;
            }
            emitBurst(level, center(ravager), attack.family() == RavagerAttackPattern.AttackFamily.ROAR ? BLOOD_DUST : ILLUSION_DUST, 4, 0.22D);
        }

        private void telegraphIllusioner(ServerLevel level, Ravager ravager, Illusioner rider, IllusionerAttackPattern attack, int tick) {
            // Even ticks 0 to 8 give five puffs above the rider's head. Sword patterns also draw a
            // ring at the ravager's feet.
            if (rider == null || tick > 8 || tick % 2 != 0) {
                return;
            }
            emitBurst(level, rider.position().add(0.0D, rider.getBbHeight() * 0.90D, 0.0D), attack.family() == IllusionerAttackPattern.AttackFamily.PARTICLE ? BLOOD_DUST : ILLUSION_DUST, 4, 0.18D);
            if (attack.family() == IllusionerAttackPattern.AttackFamily.SWORD) {
                emitCircle(level, groundCenter(ravager), 2.6D, 18, ILLUSION_DUST);
            }
        }

        private void thronebreakerBellow(ServerLevel level, Ravager ravager, int tick) {
            freezeRavager(level, ravager, null, ravager.position());
            // Pulse radius grows with the tick: 6.16, 7.06 and 7.96 blocks, and 8.86 on the phase
            // two extra pulse. The final argument makes each pulse pull victims inward.
            if (tick == 12 || tick == 17 || tick == 22 || (currentPhase == 2 && tick == 27)) {
                double radius = 4.0D + tick * 0.18D;
                roarPulse(level, ravager, radius, currentPhase == 2 ? 8.5F : 6.5F, true);
            }
        }

        private void falseMercyHowl(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            freezeRavager(level, ravager, null, ravager.position());
            if (tick == 12 || tick == 18 || tick == 24) {
                // Three lines fanned at -0.42, 0 and 0.42 radians around the direction to the
                // target, six ticks apart.
                double yawOffset = tick == 12 ? -0.42D : tick == 18 ? 0.0D : 0.42D;
                Vec3 forward = rotateAroundY(flatDirection(ravager, target), yawOffset);
                lineBurst(level, ravager, center(ravager), forward, currentPhase == 2 ? 15 : 12, 1.4D, currentPhase == 2 ? 9.0F : 7.0F);
            }
        }

        private void blackBannerRehearsal(ServerLevel level, Ravager ravager, int tick) {
            freezeRavager(level, ravager, null, ravager.position());
            // Two rounds of ally buffs with a small roar, amplifier 0 in phase 1 and 1 in phase 2.
            if (tick == 10 || tick == 20) {
                buffNearbyIllagers(level, ravager, currentPhase == 2 ? 1 : 0);
                roarPulse(level, ravager, 4.0D, 4.5F, false);
            }
        }

        private void goreCompass(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            if (target == null) {
                return;
            }
            // The strafe side flips every 8 ticks: ticks 0 to 7 go left and 8 to 15 right. Each
            // tick also nudges the ravager toward the target, and a fan of lines fires on ticks 14
            // and 22.
            Vec3 side = sideVector(flatDirection(ravager, target), (tick / 8 % 2) == 0, 1.0D);
            ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.30D).add(side.scale(0.18D)).add(flatDirection(ravager, target).scale(0.24D)));
            if (tick == 14 || tick == 22) {
                arcBurst(level, ravager, target.position(), currentPhase == 2 ? 120.0D : 90.0D, currentPhase == 2 ? 10.5F : 8.0F);
            }
        }

        private void kneecapShunt(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            Vec3 forward = flatDirection(ravager, target);
            // The ravager charges each tick. Tick 12 fires a ground line and slows anything along
            // 8 blocks ahead for 80 ticks.
            ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.30D).add(forward.scale(currentPhase == 2 ? 0.42D : 0.34D)));
            if (tick == 12) {
                lineBurst(level, ravager, groundCenter(ravager), forward, currentPhase == 2 ? 10 : 8, 0.95D, currentPhase == 2 ? 9.0F : 7.2F);
                applyEffectAlongLine(level, ravager, forward, 8.0D, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
            }
        }

        private void butchersPinwheel(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            freezeRavager(level, ravager, null, ravager.position());
            // Four sweeps on ticks 10, 16, 22 and 28, each rotated a further 2.16 radians from the
            // target direction.
            if (tick >= 10 && tick <= 28 && tick % 6 == 4) {
                double angle = (tick - 10) * 0.36D;
                Vec3 forward = rotateAroundY(flatDirection(ravager, target), angle);
                lineBurst(level, ravager, center(ravager), forward, 6, 1.2D, currentPhase == 2 ? 9.0F : 7.5F);
            }
        }

        private void palisadeTrample(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            Vec3 forward = flatDirection(ravager, target);
            if (tick == 6) {
                // Tick 6 draws three 9-block warning lanes: 2 blocks left, centre, and 2 blocks
                // right. A zero offset takes the right branch with no length, so the middle lane
                // starts at the ravager.
                for (double sideOffset : new double[]{-2.0D, 0.0D, 2.0D}) {
                    Vec3 start = groundCenter(ravager).add(sideVector(forward, sideOffset < 0.0D, Math.abs(sideOffset)));
                    emitLine(level, start, start.add(forward.scale(9.0D)), 16, BLOOD_DUST);
                }
            }
            // From tick 12 to 24 the charge weaves by a sine sway of up to 0.18 radians. Ground
            // lines hit on ticks 18 and 24.
            if (tick >= 12 && tick <= 24) {
                double sway = Math.sin((tick - 12) * 0.55D) * 0.18D;
                Vec3 weave = rotateAroundY(forward, sway);
                ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.25D).add(weave.scale(currentPhase == 2 ? 0.46D : 0.36D)));
            }
            if (tick == 18 || tick == 24) {
                lineBurst(level, ravager, groundCenter(ravager), forward, currentPhase == 2 ? 11 : 9, 1.05D, currentPhase == 2 ? 9.5F : 7.5F);
            }
        }

        private void ossuaryVault(ServerLevel level, Ravager ravager, Illusioner rider, LivingEntity target, int tick) {
            if (target == null) {
                return;
            }
            if (tick == 8) {
                // Tick 8 launches the ravager upward and toward the target. Tick 18 teleports it
                // 2.4 blocks past the target, on the far side from where it stood, and the pulse
                // lands on tick 22.
                ravager.setDeltaMovement(ravager.getDeltaMovement().add(0.0D, currentPhase == 2 ? 0.65D : 0.55D, 0.0D).add(flatDirection(ravager, target).scale(0.42D)));
            }
            if (tick == 18) {
                Vec3 behind = target.position().subtract(flatDirection(ravager, target).scale(2.4D));
                moveBoss(ravager, rider, behind);
            }
            if (tick == 22 || (currentPhase == 2 && tick == 28)) {
                roarPulse(level, ravager, currentPhase == 2 ? 5.8D : 4.8D, currentPhase == 2 ? 10.5F : 8.0F, false);
            }
        }

        private void chapelCollapse(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            // The anchor is re-read each tick, so warning circles and strikes follow a live
            // target.
            Vec3 anchor = target != null ? target.position() : storedTargetPos;
            if (tick == 8) {
                for (Vec3 offset : cardinalOffsets(4.0D)) {
                    emitCircle(level, anchor.add(offset), 1.9D, 16, BLOOD_DUST);
                }
            }
            if (tick == 16 || tick == 20 || tick == 24 || tick == 28) {
                // (tick - 16) / 4 maps ticks 16, 20, 24 and 28 to indices 0 to 3, so strikes land
                // at +x, +z, -x and -z of the anchor in that order.
                Vec3 offset = cardinalOffsets(4.0D).get((tick - 16) / 4);
                roarPulse(level, ravager, 3.2D, currentPhase == 2 ? 9.5F : 8.0F, false, anchor.add(offset));
            }
        }

        private void kingbreakerDirge(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            Vec3 forward = flatDirection(ravager, target);
            ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.45D).add(forward.scale(0.18D)));
            // Spiral bursts on ticks 12, 16, 20, 24 and 28, the set turning 0.48 radians per tick
            // elapsed. Lines are a third of a turn apart, three in phase 1 and four in phase 2.
            if (tick >= 12 && tick <= 28 && tick % 4 == 0) {
                double phase = (tick - 12) * 0.48D;
                for (int i = 0; i < 3 + (currentPhase == 2 ? 1 : 0); i++) {
                    Vec3 helix = rotateAroundY(forward, phase + i * (Math.PI * 2.0D / 3.0D));
                    lineBurst(level, ravager, center(ravager), helix, 7, 1.25D, currentPhase == 2 ? 8.8F : 7.2F);
                }
            }
        }

        private void tyrantsDrum(ServerLevel level, Ravager ravager, int tick) {
            freezeRavager(level, ravager, null, ravager.position());
            // Three amplifier-1 buff rounds, on ticks 6, 14 and 22.
            if (tick == 6 || tick == 14 || tick == 22) {
                buffNearbyIllagers(level, ravager, 1);
                level.sendParticles(ParticleTypes.ENCHANT, ravager.getX(), ravager.getY() + 1.4D, ravager.getZ(), 18, 0.7D, 0.4D, 0.7D, 0.02D);
            }
        }

        private void mirageProcession(ServerLevel level, Ravager ravager, Illusioner rider, LivingEntity target, int tick) {
            if (target == null) {
                return;
            }
            // Ticks 8, 16 and 24 teleport the boss to the target's +x, +z and -x side at 3.2
            // blocks. A cloud marks the spot left behind, and a pulse hits at the arrival point.
            if (List.of(8, 16, 24).contains(tick)) {
                int index = tick == 8 ? 0 : tick == 16 ? 1 : 2;
                Vec3 mirror = target.position().add(cardinalOffsets(3.2D).get(index)).add(0.0D, 0.05D, 0.0D);
                level.sendParticles(ParticleTypes.CLOUD, ravager.getX(), ravager.getY() + 1.2D, ravager.getZ(), 16, 0.6D, 0.5D, 0.6D, 0.01D);
                moveBoss(ravager, rider, mirror);
                roarPulse(level, ravager, currentPhase == 2 ? 5.5D : 4.5D, currentPhase == 2 ? 10.0F : 8.2F, false);
            }
        }

        private void catapultKick(ServerLevel level, Ravager ravager, Illusioner rider, LivingEntity target, int tick) {
            if (target == null) {
                return;
            }
            Vec3 forward = flatDirection(ravager, target);
            // Ticks 0 to 13 drive a charge. Tick 14 strikes a box around the ravager and launches
            // each entity actually hurt upward by 0.72. Tick 22 teleports the ravager onto the
            // target with a pulse.
            if (tick < 14) {
                ravager.setDeltaMovement(ravager.getDeltaMovement().scale(0.25D).add(forward.scale(0.32D)));
            }
            if (tick == 14) {
                AABB box = ravager.getBoundingBox().inflate(1.6D, 0.8D, 1.6D);
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, living -> canDamageEncounterTarget(ravager, living))) {
                    if (entity.hurt(ravager.damageSources().mobAttack(ravager), currentPhase == 2 ? 11.0F : 8.5F)) {
                        entity.setDeltaMovement(entity.getDeltaMovement().add(0.0D, 0.72D, 0.0D));
                    }
                }
            }
            if (tick == 22) {
                moveBoss(ravager, rider, target.position());
                roarPulse(level, ravager, currentPhase == 2 ? 6.0D : 5.0D, currentPhase == 2 ? 11.5F : 9.0F, false);
            }
        }

        private void processionalGrinder(ServerLevel level, Ravager ravager, LivingEntity target, int tick) {
            if (target == null) {
                return;
            }
            Vec3 anchor = target.position();
            // The orbit shrinks by 0.08 per tick from 4.5 blocks; the 1.8 floor is reached only
            // from tick 34. Velocity is set outright toward the orbit point rather than blended.
            double radius = Math.max(1.8D, 4.5D - tick * 0.08D);
            double angle = tick * 0.34D;
            Vec3 desired = anchor.add(orbitOffset(angle, radius, 0.0D));
            ravager.setDeltaMovement(safeNormalize(desired.subtract(ravager.position())).scale(currentPhase == 2 ? 0.46D : 0.36D));
            // Small pulses hit around the ravager every 5 ticks, and a closing line fires toward
            // the anchor on tick 28.
            if (tick % 5 == 0) {
                roarPulse(level, ravager, 2.4D, currentPhase == 2 ? 7.8F : 6.2F, false, ravager.position());
            }
            if (tick == 28) {
                lineBurst(level, ravager, groundCenter(ravager), safeNormalize(anchor.subtract(ravager.position())), 7, 1.2D, currentPhase == 2 ? 11.0F : 8.5F);
            }
        }

        private void stitchedRunway(ServerLevel level, LivingEntity owner, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            Vec3 forward = safeNormalize(target.position().subtract(owner.position()));
            Vec3 side = sideVector(forward, true, 0.85D);
            // Eight fangs, ten in phase 2, 1.3 blocks apart, alternating 0.85 blocks left and
            // right. Warmup grows by 2 per fang, so they erupt in sequence moving away from the
            // owner.
            for (int i = 0; i < 8 + (currentPhase == 2 ? 2 : 0); i++) {
                Vec3 base = groundCenter(owner).add(forward.scale(1.3D + i * 1.3D));
                spawnFang(level, base.add(side.scale(i % 2 == 0 ? 1.0D : -1.0D)), forward, i * 2, owner);
            }
        }

        private void bishopsGambit(ServerLevel level, LivingEntity owner, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            Vec3 anchor = target.position();
            for (Vec3 direction : diagonalDirections()) {
                for (int i = -3; i <= 3; i++) {
                    // Seven fangs lie along each diagonal through the target, 1.45 blocks apart.
                    // Warmup 4 + |i| * 2 makes the centre erupt first and the ends last.
                    spawnFang(level, anchor.add(direction.scale(i * 1.45D)), direction, 4 + Math.abs(i) * 2, owner);
                }
            }
        }

        private void choralCage(ServerLevel level, LivingEntity owner, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            // An outer ring of 10 fangs at 4 blocks with warmups 4 to 13, and an inner ring of 8
            // at 2.2 blocks with warmups 10 to 17, so the cage closes inward.
            spawnFangRing(level, owner, target.position(), 4.0D, 10, 4);
            spawnFangRing(level, owner, target.position(), 2.2D, 8, 10);
        }

        private void hingeBreaker(ServerLevel level, LivingEntity owner, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            Vec3 forward = safeNormalize(target.position().subtract(owner.position()));
            Vec3 side = sideVector(forward, true, 4.5D);
            for (int i = 0; i < 6; i++) {
                // Two rows of six fangs, 4.5 blocks to either side of the target, spread along the
                // forward axis from -3.125 to 3.125 blocks. Each row faces the other, and matching
                // fangs share a warmup.
                Vec3 left = target.position().add(side).add(forward.scale((i - 2.5D) * 1.25D));
                Vec3 right = target.position().subtract(side).add(forward.scale((i - 2.5D) * 1.25D));
                spawnFang(level, left, side.scale(-1.0D), i * 2, owner);
                spawnFang(level, right, side, i * 2, owner);
            }
        }

        private void serpentLedger(ServerLevel level, LivingEntity owner, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            Vec3 forward = safeNormalize(target.position().subtract(owner.position()));
            Vec3 side = sideVector(forward, true, 1.0D);
            for (int i = 0; i < 10; i++) {
                // The sway follows sin(i * 0.85) * 1.4, weaving the line of ten fangs up to 1.4
                // blocks off its axis.
                double sway = Math.sin(i * 0.85D) * 1.4D;
                Vec3 pos = groundCenter(owner).add(forward.scale(1.5D + i * 1.25D)).add(side.scale(sway));
                spawnFang(level, pos, forward, 2 + i, owner);
            }
        }

        private void mirrorFuneral(ServerLevel level, Ravager ravager, LivingEntity owner, LivingEntity target, int tick) {
            if (target == null || tick != 12) {
                return;
            }
            // The current position plus up to three remembered anchors; empty anchor slots are
            // skipped. Each seed gets four fangs 3 blocks out along the diagonals, up to 16 fangs
            // in total.
            List<Vec3> seeds = new ArrayList<>();
            seeds.add(target.position());
            seeds.addAll(Arrays.asList(recentTargetAnchors));
            for (Vec3 seed : seeds) {
                if (seed == Vec3.ZERO) {
                    continue;
                }
                for (Vec3 offset : diagonalDirections()) {
                    spawnFang(level, seed.add(offset.scale(3.0D)), safeNormalize(seed.subtract(ravager.position())), 4, owner);
                }
            }
        }

        private void gildedTackshot(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null || (tick != 8 && tick != 14)) {
                return;
            }
            // Aims from 90 percent of the rider's height at 40 percent of the target's. Three crit
            // arrows spread by 0.14 radians fire on both tick 8 and tick 14.
            Vec3 base = safeNormalize(target.position().add(0.0D, target.getBbHeight() * 0.40D, 0.0D).subtract(rider.position().add(0.0D, rider.getBbHeight() * 0.90D, 0.0D)));
            for (double offset : new double[]{-0.14D, 0.0D, 0.14D}) {
                fireArrow(level, rider, rider.position().add(0.0D, rider.getBbHeight() * 0.85D, 0.0D), rotateAroundY(base, offset), currentPhase == 2 ? 2.15F : 1.9F, 6.5D, true);
            }
        }

        private void skyTithe(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null || tick != 12) {
                return;
            }
            Vec3 anchor = target.position();
            // 10 arrows, 14 in phase 2, placed on a 3.5-block circle 8 to 10 blocks above the
            // target and aimed at a point 0.3 above its feet.
            for (int i = 0; i < 10 + (currentPhase == 2 ? 4 : 0); i++) {
                double angle = i * (Math.PI * 2.0D / (10 + (currentPhase == 2 ? 4 : 0)));
                Vec3 spawn = anchor.add(Math.cos(angle) * 3.5D, 8.0D + (i % 3), Math.sin(angle) * 3.5D);
                Arrow arrow = new Arrow(level, spawn.x, spawn.y, spawn.z, new ItemStack(Items.ARROW), rider.getMainHandItem());
                arrow.setOwner(rider);
                Vec3 dir = safeNormalize(anchor.add(0.0D, 0.30D, 0.0D).subtract(spawn));
                arrow.shoot(dir.x, dir.y, dir.z, currentPhase == 2 ? 2.40F : 2.0F, 0.0F);
                arrow.setBaseDamage(currentPhase == 2 ? 6.0D : 4.5D);
                level.addFreshEntity(arrow);
            }
        }

        private void falseVolley(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            // The four origins sit 2.2 blocks from the rider along the fixed world axes, not
            // relative to the target.
            Vec3[] illusions = new Vec3[]{
                    rider.position().add(2.2D, 0.9D, 0.0D),
                    rider.position().add(-2.2D, 0.9D, 0.0D),
                    rider.position().add(0.0D, 0.9D, 2.2D),
                    rider.position().add(0.0D, 0.9D, -2.2D)
            };
            for (Vec3 origin : illusions) {
                fireArrow(level, rider, origin, safeNormalize(target.position().add(0.0D, target.getBbHeight() * 0.50D, 0.0D).subtract(origin)), currentPhase == 2 ? 2.10F : 1.8F, 5.5D, true);
                level.sendParticles(ParticleTypes.CLOUD, origin.x, origin.y, origin.z, 4, 0.08D, 0.08D, 0.08D, 0.0D);
            }
        }

        private void staircaseSalvo(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            Vec3 forward = safeNormalize(target.position().subtract(rider.position()));
            Vec3 side = sideVector(forward, true, 1.1D);
            for (int i = 0; i < 6; i++) {
                // i % 3 - 1 places origins left, centre and right, and i / 3 stacks two rows 0.65
                // apart. Destinations fan across the target at 0.45-block steps and three heights.
                Vec3 origin = rider.position().add(side.scale(i % 3 - 1)).add(0.0D, 0.9D + (i / 3) * 0.65D, 0.0D);
                Vec3 destination = target.position().add(side.scale((i - 2.5D) * 0.45D)).add(0.0D, 0.4D + (i % 3) * 0.45D, 0.0D);
                fireArrow(level, rider, origin, safeNormalize(destination.subtract(origin)), currentPhase == 2 ? 2.2F : 1.9F, 5.8D, false);
            }
        }

        private void crownOfNails(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            // The arrows start on a 4-block ring around the target's chest, alternating between
            // two heights, and each flies inward at the chest point.
            Vec3 anchor = target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D);
            int count = currentPhase == 2 ? 10 : 8;
            for (int i = 0; i < count; i++) {
                double angle = i * (Math.PI * 2.0D / count);
                Vec3 origin = anchor.add(Math.cos(angle) * 4.0D, 0.5D + (i % 2) * 0.45D, Math.sin(angle) * 4.0D);
                fireArrow(level, rider, origin, safeNormalize(anchor.subtract(origin)), currentPhase == 2 ? 2.05F : 1.8F, 5.6D, true);
            }
        }

        private void tailorsMeasure(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            Vec3 forward = safeNormalize(target.position().subtract(rider.position()));
            // Nine arrows start 5.5 blocks to one side of the target, in three heights by three
            // forward offsets 1.45 apart, and fly straight across it.
            Vec3 side = sideVector(forward, true, 5.5D);
            for (double height : new double[]{0.3D, 1.05D, 1.8D}) {
                for (int i = -1; i <= 1; i++) {
                    Vec3 origin = target.position().add(side).add(forward.scale(i * 1.45D)).add(0.0D, height, 0.0D);
                    fireArrow(level, rider, origin, side.scale(-1.0D).normalize(), currentPhase == 2 ? 2.25F : 2.0F, 6.2D, false);
                }
            }
        }

        private void swordDance(ServerLevel level, Illusioner rider, LivingEntity target, IllusionerAttackPattern attack, int tick) {
            // The rider stays still for the whole pattern. The constructs summoned on tick 10 then
            // live on in activeSwords after the pattern ends.
            freezePassenger(rider);
            if (tick == 10) {
                activeSwords.addAll(IllusionSwordConstruct.summon(level, rider, target, attack));
            }
        }

        private void choirOfTeeth(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null || tick != 10) {
                return;
            }
            // Three charging vexes, four in phase 2, are spaced evenly on a 1.8-block circle
            // around the rider and aimed at the target. Their life is limited to 160 ticks, and
            // they are not tracked as shields.
            for (int i = 0; i < 3 + (currentPhase == 2 ? 1 : 0); i++) {
                Vex vex = EntityType.VEX.create(level);
                if (vex == null) {
                    continue;
                }
                double angle = i * (Math.PI * 2.0D / (3 + (currentPhase == 2 ? 1 : 0)));
                vex.moveTo(rider.getX() + Math.cos(angle) * 1.8D, rider.getY() + 1.0D, rider.getZ() + Math.sin(angle) * 1.8D, rider.getYRot(), 0.0F);
                vex.setOwner(rider);
                vex.setTarget(target);
                vex.setLimitedLife(160);
                vex.setIsCharging(true);
                level.addFreshEntity(vex);
            }
        }

        private void bastionSwarm(ServerLevel level, Illusioner rider, int tick) {
            if (tick != 10) {
                return;
            }
            // Old shields are discarded first, so at most one set of four is active. The AI-less
            // vexes are moved each tick by tickShieldVexes.
            discardShieldVexes(level);
            for (int i = 0; i < 4; i++) {
                Vex vex = EntityType.VEX.create(level);
                if (vex == null) {
                    continue;
                }
                double angle = i * (Math.PI / 2.0D);
                vex.moveTo(rider.getX() + Math.cos(angle) * 1.6D, rider.getY() + 1.2D, rider.getZ() + Math.sin(angle) * 1.6D, rider.getYRot(), 0.0F);
                vex.setOwner(rider);
                vex.setLimitedLife(currentPhase == 2 ? 220 : 180);
                vex.setNoAi(true);
                level.addFreshEntity(vex);
                activeShieldVexes.add(vex.getUUID());
            }
        }

        private void glassPrayer(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null) {
                return;
            }
            Vec3 anchor = target.position();
            // Tick 8 draws warning panels 3.4 blocks out on each side of the target, and tick 18
            // strikes the same four spots. The anchor is re-read each tick, so the strike follows
            // the target.
            if (tick == 8) {
                for (Vec3 offset : cardinalOffsets(3.4D)) {
                    emitRectangle(level, anchor.add(offset), 1.2D, 3.0D, BLOOD_DUST);
                }
            }
            if (tick == 18) {
                for (Vec3 offset : cardinalOffsets(3.4D)) {
                    damageBox(level, rider, anchor.add(offset), 1.4D, 2.0D, 7.0F + (currentPhase == 2 ? 2.0F : 0.0F));
                    level.sendParticles(ParticleTypes.ITEM_SNOWBALL, anchor.x + offset.x, anchor.y + 1.2D, anchor.z + offset.z, 10, 0.2D, 0.6D, 0.2D, 0.0D);
                }
            }
        }

        private void scriptureShred(ServerLevel level, Illusioner rider, LivingEntity target, int tick) {
            if (target == null) {
                return;
            }
            Vec3 anchor = target.position();
            double angle = tick * 0.42D;
            for (int i = 0; i < 3; i++) {
                // Three ribbons orbit the target at 0.42 radians per tick, their radius shrinking
                // by 0.04 per tick from 2.2. From tick 12 they deal damage every 4 ticks, and
                // slowness lands on tick 22.
                Vec3 ribbon = anchor.add(orbitOffset(angle + i * (Math.PI * 2.0D / 3.0D), 2.2D - tick * 0.04D, 0.5D + i * 0.35D));
                emitBurst(level, ribbon, ILLUSION_DUST, 2, 0.02D);
                if (tick >= 12 && tick % 4 == 0) {
                    damageBox(level, rider, ribbon, 0.7D, 0.7D, currentPhase == 2 ? 5.0F : 3.8F);
                }
            }
            if (tick == 22) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0), rider);
            }
        }

        private void lanternParish(ServerLevel level, Illusioner rider, int tick) {
            if (tick != 10) {
                return;
            }
            // Strikes the remembered anchors rather than the current position, punishing the spots
            // the target stood on recently.
            for (Vec3 anchor : recentTargetAnchors) {
                if (anchor == Vec3.ZERO) {
                    continue;
                }
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, anchor.x, anchor.y + 1.0D, anchor.z, 18, 0.3D, 0.5D, 0.3D, 0.02D);
                damageBox(level, rider, anchor, 1.5D, 1.5D, currentPhase == 2 ? 8.0F : 6.0F);
            }
        }

        private void ashTithe(ServerLevel level, Ravager ravager, Illusioner rider, LivingEntity target, int tick) {
            Vec3 anchor = target != null ? target.position() : ravager.position();
            // A warning ring whose radius pulses between 1.9 and 3.7 blocks, ending in a roar and
            // a magic strike at the anchor on tick 22.
            emitCircle(level, anchor.add(0.0D, 0.1D, 0.0D), 2.8D + Math.sin(tick * 0.28D) * 0.9D, 18, BLOOD_DUST);
            if (tick == 22) {
                roarPulse(level, ravager, 4.5D, currentPhase == 2 ? 10.0F : 8.0F, false, anchor);
                damageBox(level, rider, anchor, 1.8D, 1.8D, currentPhase == 2 ? 9.0F : 7.0F);
            }
        }

        private void roarPulse(ServerLevel level, Ravager ravager, double radius, float damage, boolean pullAtEnd) {
            roarPulse(level, ravager, radius, damage, pullAtEnd, ravager.position());
        }

        private void roarPulse(ServerLevel level, Ravager ravager, double radius, float damage, boolean pullAtEnd, Vec3 origin) {
            emitCircle(level, origin.add(0.0D, 0.10D, 0.0D), radius, 26, BLOOD_DUST);
            // The box is a square padded by 0.8, and the distance check then trims it to a circle
            // of radius plus 0.7.
            AABB box = new AABB(origin, origin).inflate(radius + 0.8D, 1.8D, radius + 0.8D);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, living -> canDamageEncounterTarget(ravager, living))) {
                if (entity.distanceToSqr(origin) > (radius + 0.7D) * (radius + 0.7D)) {
                    continue;
                }
                if (entity.hurt(ravager.damageSources().mobAttack(ravager), damage)) {
                    // Knockback applies only when hurt succeeds. Outward push is 0.95 horizontally
                    // with 0.18 lift. The pull variant scales that by -0.45 and adds 0.28, giving
                    // a 0.4275 inward tug with about 0.2 lift.
                    Vec3 push = safeNormalize(entity.position().subtract(origin)).scale(0.95D).add(0.0D, 0.18D, 0.0D);
                    if (pullAtEnd) {
                        push = push.scale(-0.45D).add(0.0D, 0.28D, 0.0D);
                    }
                    entity.setDeltaMovement(entity.getDeltaMovement().add(push));
                }
            }
            level.playSound(null, BlockPos.containing(origin), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.4F, currentPhase == 2 ? 0.70F : 0.82F);
        }

        private void lineBurst(ServerLevel level, Ravager ravager, Vec3 start, Vec3 forward, int points, double spacing, float damage) {
            Vec3 direction = safeNormalize(forward);
            // Tracks entities already damaged by this line, so each takes at most one hit per call
            // even when several points overlap it.
            List<UUID> hit = new ArrayList<>();
            for (int i = 0; i < points; i++) {
                // The first point sits one spacing past the start. For example, 12 points at 1.4
                // reach 16.8 blocks.
                Vec3 point = start.add(direction.scale((i + 1) * spacing));
                emitBurst(level, point, BLOOD_DUST, 4, 0.08D);
                AABB box = new AABB(point, point).inflate(0.85D, 1.0D, 0.85D);
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, living -> canDamageEncounterTarget(ravager, living))) {
                    if (hit.contains(entity.getUUID())) {
                        continue;
                    }
                    if (entity.hurt(ravager.damageSources().mobAttack(ravager), damage)) {
                        hit.add(entity.getUUID());
                        entity.setDeltaMovement(entity.getDeltaMovement().add(direction.scale(0.65D)).add(0.0D, 0.10D, 0.0D));
                    }
                }
            }
            level.playSound(null, BlockPos.containing(start), SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.1F, 0.75F);
        }

        private void arcBurst(ServerLevel level, Ravager ravager, Vec3 anchor, double arcDegrees, float damage) {
            Vec3 forward = safeNormalize(anchor.subtract(ravager.position()));
            for (int i = -2; i <= 2; i++) {
                // Five lines at quarter steps of the arc: a 90-degree arc fires at -45, -22.5, 0,
                // 22.5 and 45 degrees.
                Vec3 direction = rotateAroundY(forward, Math.toRadians((arcDegrees / 4.0D) * i));
                lineBurst(level, ravager, center(ravager), direction, 5, 1.10D, damage);
            }
        }

        private void applyEffectAlongLine(ServerLevel level, Ravager ravager, Vec3 forward, double length, MobEffectInstance effect) {
            Vec3 direction = safeNormalize(forward);
            // The box is the ravager's own box stretched along the direction, then padded by 1.2.
            // Each entity gets its own copy of the effect.
            AABB box = ravager.getBoundingBox().expandTowards(direction.scale(length)).inflate(1.2D);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, living -> canDamageEncounterTarget(ravager, living))) {
                entity.addEffect(new MobEffectInstance(effect), ravager);
            }
        }

        private void buffNearbyIllagers(ServerLevel level, Ravager ravager, int amplifier) {
            AABB box = ravager.getBoundingBox().inflate(20.0D);
            // Buffs living raiders within 20 blocks that are allied to the ravager, healing 6, or
            // 8 at amplifier 1.
            for (Raider raider : level.getEntitiesOfClass(Raider.class, box, ally -> ally.isAlive() && ally != ravager && ally.isAlliedTo(ravager))) {
                raider.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 180, amplifier), ravager);
                raider.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 180, amplifier), ravager);
                raider.heal(6.0F + amplifier * 2.0F);
                emitLine(level, center(ravager), raider.position().add(0.0D, raider.getBbHeight() * 0.50D, 0.0D), 12, ILLUSION_DUST);
            }
        }

        private void spawnFang(ServerLevel level, Vec3 position, Vec3 direction, int warmup, LivingEntity caster) {
            // The fang's yaw is computed in radians from the horizontal direction.
            float yaw = (float) Mth.atan2(direction.z, direction.x);
            level.addFreshEntity(new EvokerFangs(level, position.x, position.y, position.z, yaw, warmup, caster));
        }

        private void spawnFangRing(ServerLevel level, LivingEntity caster, Vec3 center, double radius, int count, int warmupBase) {
            for (int i = 0; i < count; i++) {
                // Fangs are spaced evenly around the circle, each facing the centre, with warmup
                // rising by one tick around the ring.
                double angle = i * (Math.PI * 2.0D / count);
                Vec3 pos = center.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
                spawnFang(level, pos, safeNormalize(center.subtract(pos)), warmupBase + i, caster);
            }
        }

        private void fireArrow(ServerLevel level, Illusioner rider, Vec3 origin, Vec3 direction, float speed, double damage, boolean crit) {
            Arrow arrow = new Arrow(level, origin.x, origin.y, origin.z, new ItemStack(Items.ARROW), rider.getMainHandItem());
            arrow.setOwner(rider);
            // Zero inaccuracy, so every volley follows its computed geometry exactly.
            arrow.shoot(direction.x, direction.y, direction.z, speed, 0.0F);
            arrow.setBaseDamage(damage);
            arrow.setCritArrow(crit);
            level.addFreshEntity(arrow);
            level.playSound(null, BlockPos.containing(origin), SoundEvents.SKELETON_SHOOT, SoundSource.HOSTILE, 0.75F, 0.95F);
        }

        private void tickShieldVexes(ServerLevel level, Illusioner rider, LivingEntity target) {
            // With no rider, all shields are discarded.
            if (rider == null) {
                discardShieldVexes(level);
                return;
            }
            Iterator<UUID> iterator = activeShieldVexes.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                UUID uuid = iterator.next();
                Entity entity = level.getEntity(uuid);
                // Missing or dead vexes are pruned. The orbit slot uses the count of survivors, so
                // living vexes stay a quarter turn apart around the rider at 1.9 blocks.
                if (!(entity instanceof Vex vex) || !vex.isAlive()) {
                    iterator.remove();
                    continue;
                }
                double angle = rider.tickCount * 0.22D + index * (Math.PI / 2.0D);
                Vec3 orbit = rider.position().add(Math.cos(angle) * 1.9D, 1.1D + Math.sin(angle * 1.7D) * 0.30D, Math.sin(angle) * 1.9D);
                vex.setDeltaMovement(safeNormalize(orbit.subtract(vex.position())).scale(0.55D));
                vex.setTarget(target);
                index++;
            }
        }

        // A living shield vex absorbs one hit aimed at the rider.
        private boolean consumeShieldVex(ServerLevel level, Vec3 impactPos) {
            if (level == null) {
                return false;
            }
            Iterator<UUID> iterator = activeShieldVexes.iterator();
            while (iterator.hasNext()) {
                // Dead or unloaded entries met during the scan are removed. The first living vex
                // is discarded to absorb the hit.
                Entity entity = level.getEntity(iterator.next());
                if (entity instanceof Vex vex && vex.isAlive()) {
                    level.sendParticles(ILLUSION_DUST, impactPos.x, impactPos.y + 0.8D, impactPos.z, 10, 0.25D, 0.35D, 0.25D, 0.01D);
                    vex.discard();
                    iterator.remove();
                    return true;
                }
                iterator.remove();
            }
            return false;
        }

        private void discardShieldVexes(ServerLevel level) {
            for (UUID uuid : activeShieldVexes) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) {
                    entity.discard();
                }
            }
            activeShieldVexes.clear();
        }

        private void freezeRavager(ServerLevel level, Ravager ravager, Illusioner rider, Vec3 anchor) {
            // Velocity is zeroed and the boss is snapped to the anchor, which callers pass as its
            // own position, so it holds in place.
            ravager.setDeltaMovement(Vec3.ZERO);
            moveBoss(ravager, rider, anchor);
            freezePassenger(rider);
            emitBurst(level, center(ravager), BLOOD_DUST, 3, 0.05D);
        }

        private void freezePassenger(Illusioner rider) {
            if (rider != null) {
                rider.setDeltaMovement(Vec3.ZERO);
            }
        }

        private void moveBoss(Ravager ravager, Illusioner rider, Vec3 position) {
            ravager.moveTo(position.x, position.y, position.z, ravager.getYRot(), ravager.getXRot());
            // The rider is repositioned in the same tick, so it does not trail one tick behind a
            // teleport.
            if (rider != null && rider.isPassenger()) {
                ravager.positionRider(rider);
            }
        }

        private void damageBox(ServerLevel level, LivingEntity owner, Vec3 center, double horizontalRadius, double verticalRadius, float damage) {
            // Both radii are half-extents around the centre. Damage is indirect magic with the
            // owner as both source and cause.
            AABB box = new AABB(center.x - horizontalRadius, center.y - verticalRadius, center.z - horizontalRadius,
                    center.x + horizontalRadius, center.y + verticalRadius, center.z + horizontalRadius);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, living -> canDamageEncounterTarget(owner, living))) {
                entity.hurt(owner.damageSources().indirectMagic(owner, owner), damage);
            }
        }

        private void emitBurst(ServerLevel level, Vec3 center, DustParticleOptions dust, int count, double spread) {
            level.sendParticles(dust, center.x, center.y, center.z, count, spread, spread, spread, 0.01D);
        }

        private void emitCircle(ServerLevel level, Vec3 center, double radius, int count, DustParticleOptions dust) {
            for (int i = 0; i < count; i++) {
                double angle = i * (Math.PI * 2.0D / count);
                level.sendParticles(dust, center.x + Math.cos(angle) * radius, center.y, center.z + Math.sin(angle) * radius, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }

        private void emitLine(ServerLevel level, Vec3 start, Vec3 end, int count, DustParticleOptions dust) {
            // Draws count + 1 points, including both ends.
            for (int i = 0; i <= count; i++) {
                double progress = i / (double) count;
                Vec3 point = start.lerp(end, progress);
                level.sendParticles(dust, point.x, point.y, point.z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }

        private void emitRectangle(ServerLevel level, Vec3 center, double halfWidth, double height, DustParticleOptions dust) {
            // Rows run every 0.45 blocks up to the height; a height of 3 gives seven rows, from 0
            // to 2.7. Each row runs along the world x axis.
            for (double y = 0.0D; y <= height; y += 0.45D) {
                emitLine(level, center.add(-halfWidth, y, 0.0D), center.add(halfWidth, y, 0.0D), 10, dust);
            }
        }

        private Vec3 center(Entity entity) {
            // The midpoint aim point sits at 55 percent of the entity's height.
            return entity.position().add(0.0D, entity.getBbHeight() * 0.55D, 0.0D);
        }

        private Vec3 groundCenter(Entity entity) {
            return entity.position().add(0.0D, 0.10D, 0.0D);
        }

        private void faceEntity(LivingEntity entity, Vec3 targetPos) {
            Vec3 delta = targetPos.subtract(entity.position());
            if (delta.horizontalDistanceSqr() < 1.0E-4D) {
                return;
            }
            // atan2 gives the angle from +x, while yaw 0 faces +z, hence the -90. A delta along +z
            // gives yaw 0. Offsets under 0.01 blocks squared are skipped to avoid jitter.
            float yaw = (float) (Mth.atan2(delta.z, delta.x) * (180.0D / Math.PI)) - 90.0F;
            entity.setYRot(yaw);
            entity.setYBodyRot(yaw);
            entity.setYHeadRot(yaw);
        }

        private Vec3 flatDirection(Entity from, Entity target) {
            // A horizontal unit vector; with a null target it points at the position stored when
            // the attack started.
            Vec3 targetPos = target != null ? target.position() : storedTargetPos;
            return safeNormalize(new Vec3(targetPos.x - from.getX(), 0.0D, targetPos.z - from.getZ()));
        }

        private Vec3 sideVector(Vec3 forward, boolean left, double distance) {
            // (-z, 0, x) is the horizontal perpendicular, and left takes the positive sign. A
            // near-zero input falls back to the x axis.
            Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
            if (side.lengthSqr() < 1.0E-4D) {
                side = new Vec3(1.0D, 0.0D, 0.0D);
            }
            side = side.normalize();
            return side.scale(left ? distance : -distance);
        }

        private Vec3 rotateAroundY(Vec3 vector, double angle) {
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            // Rotation about the vertical axis; a positive angle turns +x toward +z.
            return new Vec3(vector.x * cos - vector.z * sin, vector.y, vector.x * sin + vector.z * cos);
        }

        private Vec3 orbitOffset(double angle, double radius, double y) {
            return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
        }

        private List<Vec3> cardinalOffsets(double radius) {
            // The order +x, +z, -x, -z matters, because chapelCollapse and mirageProcession index
            // into this list.
            return List.of(
                    new Vec3(radius, 0.0D, 0.0D),
                    new Vec3(0.0D, 0.0D, radius),
                    new Vec3(-radius, 0.0D, 0.0D),
                    new Vec3(0.0D, 0.0D, -radius)
            );
        }

        private List<Vec3> diagonalDirections() {
            return List.of(
                    new Vec3(1.0D, 0.0D, 1.0D).normalize(),
                    new Vec3(1.0D, 0.0D, -1.0D).normalize(),
                    new Vec3(-1.0D, 0.0D, 1.0D).normalize(),
                    new Vec3(-1.0D, 0.0D, -1.0D).normalize()
            );
        }

        private Vec3 safeNormalize(Vec3 vector) {
            // Near-zero vectors fall back to +z, so callers never divide by a zero length.
            return vector.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : vector.normalize();
        }
    }
}
