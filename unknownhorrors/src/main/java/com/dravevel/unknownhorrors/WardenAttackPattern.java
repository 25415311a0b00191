/*
 * Defines the Warden's attack catalogue. Each constant carries the phase that unlocks it, its
 * attack family, a duration and an inclusive cooldown range. At class load the constants are split
 * by unlock phase into two unmodifiable lists, kept in declaration order. A static check then
 * verifies the per-phase and per-family counts, so adding, removing or reclassifying a constant
 * without updating those numbers makes the enum fail to initialise. Callers draw patterns from the
 * phase lists and use randomCooldown to get the wait after a pattern runs.
 */
package com.dravevel.unknownhorrors;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Each constant's arguments are, in order: unlock phase (1 or 2), family, duration, minimum
 * cooldown and maximum cooldown. In every constant here the maximum is above the minimum.
 */
public enum WardenAttackPattern {
    SCULK_UPPERCUT(1, AttackFamily.MELEE, 28, 38, 58),
    RIB_CRUSH(1, AttackFamily.MELEE, 30, 38, 58),
    SOUL_CLEAVE(1, AttackFamily.MELEE, 30, 40, 60),
    GROUND_RUPTURE(1, AttackFamily.MELEE, 34, 42, 62),
    SCULK_MAUL(1, AttackFamily.MELEE, 30, 38, 58),
    LUNGE_SLAM(1, AttackFamily.MELEE, 30, 38, 58),
    ECHO_SWEEP(1, AttackFamily.MELEE, 28, 36, 56),
    QUAKE_STEP(1, AttackFamily.MELEE, 34, 42, 62),
    SCULK_HOOK(1, AttackFamily.MELEE, 30, 38, 58),
    ROLLING_SHOULDER(1, AttackFamily.MELEE, 32, 40, 60),
    SOUL_CHOP(1, AttackFamily.MELEE, 28, 38, 58),
    BURROWING_REND(1, AttackFamily.MELEE, 34, 40, 60),
    CLAP_SHOCK(1, AttackFamily.MELEE, 30, 38, 58),
    SCULK_CHAIN(1, AttackFamily.MELEE, 34, 40, 60),
    HEEL_CRUSH(1, AttackFamily.MELEE, 34, 40, 60),
    DREAD_GRAB(1, AttackFamily.MELEE, 34, 42, 62),
    WARDENLING_CALL(1, AttackFamily.SUMMONING, 38, 52, 74),
    SCULK_TOTEM(1, AttackFamily.SUMMONING, 36, 50, 72),
    SONIC_BARRAGE(1, AttackFamily.RANGED, 32, 42, 64),
    SCULK_SPIRES(1, AttackFamily.RANGED, 34, 44, 66),
    SOUL_RING(1, AttackFamily.RANGED, 36, 46, 68),
    SOULFIRE_MORTAR(1, AttackFamily.RANGED, 36, 46, 68),
    ABYSSAL_BODYCHECK(2, AttackFamily.MELEE, 34, 34, 52),
    MAELSTROM_PUMMEL(2, AttackFamily.MELEE, 38, 36, 54),
    SCULK_GUILLOTINE(2, AttackFamily.MELEE, 36, 34, 52),
    SOULSTEP_MASSACRE(2, AttackFamily.MELEE, 40, 36, 54),
    CATHEDRAL_BREAKER(2, AttackFamily.MELEE, 40, 38, 56),
    NIGHTMARE_PINCER(2, AttackFamily.MELEE, 38, 36, 54),
    WARDENLING_PACK(2, AttackFamily.SUMMONING, 42, 48, 70),
    ANCIENT_FUNERAL(2, AttackFamily.SUMMONING, 42, 48, 70),
    GRAND_SONIC_LANCE(2, AttackFamily.RANGED, 36, 38, 58),
    SOULFIRE_CURTAIN(2, AttackFamily.RANGED, 40, 40, 60),
    HUNGER_CONSTELLATION(2, AttackFamily.RANGED, 42, 40, 62),
    SEISMIC_PURSUIT(2, AttackFamily.RANGED, 38, 38, 58),
    OBLIVION_RING(2, AttackFamily.RANGED, 42, 40, 62),
    SCULK_RAIN(2, AttackFamily.RANGED, 40, 40, 60),
    BLACK_HEART_BEAM(2, AttackFamily.RANGED, 42, 40, 62);

    /**
     * Stream.toList yields an unmodifiable list, so callers cannot alter the shared pool. These
     * fields are initialised after all constants exist and before the static check below, which
     * reads them, so their textual order matters.
     */
    private static final List<WardenAttackPattern> PHASE_ONE_PATTERNS = Arrays.stream(values())
        .filter(pattern -> pattern.unlockPhase == 1)
        .toList();
    /**
     * Holds only the unlockPhase 2 constants and none from phase one, so a caller wanting the full
     * phase-two pool must combine both lists.
     */
    private static final List<WardenAttackPattern> PHASE_TWO_ADDITIONS = Arrays.stream(values())
        .filter(pattern -> pattern.unlockPhase == 2)
        .toList();

    // Fails class initialization if the roster per phase and family drifts from the expected counts.
    static {
        long phaseOneMelee = PHASE_ONE_PATTERNS.stream().filter(pattern -> pattern.family == AttackFamily.MELEE).count();
        long phaseOneSummoning = PHASE_ONE_PATTERNS.stream().filter(pattern -> pattern.family == AttackFamily.SUMMONING).count();
        long phaseOneRanged = PHASE_ONE_PATTERNS.stream().filter(pattern -> pattern.family == AttackFamily.RANGED).count();
        long phaseTwoMelee = PHASE_TWO_ADDITIONS.stream().filter(pattern -> pattern.family == AttackFamily.MELEE).count();
        long phaseTwoSummoning = PHASE_TWO_ADDITIONS.stream().filter(pattern -> pattern.family == AttackFamily.SUMMONING).count();
        long phaseTwoRanged = PHASE_TWO_ADDITIONS.stream().filter(pattern -> pattern.family == AttackFamily.RANGED).count();
        if (PHASE_ONE_PATTERNS.size() != 22
            || PHASE_TWO_ADDITIONS.size() != 15
            || phaseOneMelee != 16
            || phaseOneSummoning != 2
            || phaseOneRanged != 4
            || phaseTwoMelee != 6
            || phaseTwoSummoning != 2
            || phaseTwoRanged != 7) {
            // Because this is thrown from the static initialiser, the first use of the enum fails
            // with ExceptionInInitializerError, and any later access fails with
            // NoClassDefFoundError.
            throw new IllegalStateException("Warden attack pattern counts do not match the requested Oblivion Mode roster.");
        }
    }

    private final int unlockPhase;
    private final AttackFamily family;
    private final int duration;
    /**
     * Both cooldown bounds are inclusive; see randomCooldown.
     */
    private final int minCooldown;
    private final int maxCooldown;

    WardenAttackPattern(int unlockPhase, AttackFamily family, int duration, int minCooldown, int maxCooldown) {
        this.unlockPhase = unlockPhase;
        this.family = family;
        this.duration = duration;
        this.minCooldown = minCooldown;
        this.maxCooldown = maxCooldown;
    }

    public int unlockPhase() {
        return this.unlockPhase;
    }

    public AttackFamily family() {
        return this.family;
    }

    public int duration() {
        return this.duration;
    }

    /**
     * Returns a value from minCooldown to maxCooldown inclusive, because nextInt(n) gives 0 to
     * n-1. For SCULK_UPPERCUT that is 38 + nextInt(21), so 38 to 58. The bound passed to nextInt
     * must be positive, which holds because each maxCooldown exceeds its minCooldown.
     */
    public int randomCooldown(RandomSource random) {
        return this.minCooldown + random.nextInt(this.maxCooldown - this.minCooldown + 1);
    }

    public static List<WardenAttackPattern> phaseOnePatterns() {
        return PHASE_ONE_PATTERNS;
    }

    public static List<WardenAttackPattern> phaseTwoAdditions() {
        return PHASE_TWO_ADDITIONS;
    }

    /**
     * The families only group patterns for the roster counts above; the enum attaches no behaviour
     * to them.
     */
    public enum AttackFamily {
        MELEE,
        SUMMONING,
        RANGED
    }
}
