/*
 * Catalogue of the Illusioner's attacks, each fixed with the phase that unlocks it, its attack
 * family, a duration and an inclusive cooldown range. Three precomputed lists give the phase one
 * set, the phase two additions and the full roster. A static check fails class initialization
 * unless the roster has exactly 22 entries, split into 6 fang, 6 bow, 4 sword, 2 vex and 4
 * particle.
 */
package com.dravevel.unknownhorrors;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

public enum IllusionerAttackPattern {
    /**
     * Arguments are unlock phase, family, duration, minimum cooldown and maximum cooldown.
     */
    STITCHED_RUNWAY(1, AttackFamily.FANG, 26, 28, 40),
    GILDED_TACKSHOT(1, AttackFamily.BOW, 22, 20, 32),
    GLASS_PRAYER(1, AttackFamily.PARTICLE, 28, 30, 42),
    BISHOPS_GAMBIT(1, AttackFamily.FANG, 28, 28, 40),
    SKY_TITHE(1, AttackFamily.BOW, 26, 22, 34),
    RELIQUARY_ORBIT(1, AttackFamily.SWORD, 24, 30, 44),
    CHORAL_CAGE(1, AttackFamily.FANG, 28, 30, 42),
    FALSE_VOLLEY(1, AttackFamily.BOW, 24, 22, 34),
    SCRIPTURE_SHRED(1, AttackFamily.PARTICLE, 28, 30, 42),
    CHOIR_OF_TEETH(1, AttackFamily.VEX, 28, 34, 48),
    GAVEL_RAIN(1, AttackFamily.SWORD, 26, 30, 44),
    LANTERN_PARISH(1, AttackFamily.PARTICLE, 30, 30, 44),
    HINGE_BREAKER(2, AttackFamily.FANG, 28, 22, 34),
    STAIRCASE_SALVO(2, AttackFamily.BOW, 24, 18, 30),
    ASH_TITHE(2, AttackFamily.PARTICLE, 32, 26, 38),
    SERPENT_LEDGER(2, AttackFamily.FANG, 28, 22, 34),
    CROWN_OF_NAILS(2, AttackFamily.BOW, 24, 18, 30),
    THIEFS_MERIDIAN(2, AttackFamily.SWORD, 26, 24, 36),
    MIRROR_FUNERAL(2, AttackFamily.FANG, 30, 22, 36),
    TAILORS_MEASURE(2, AttackFamily.BOW, 24, 18, 30),
    BASTION_SWARM(2, AttackFamily.VEX, 28, 28, 40),
    VOWBREAKER_WALTZ(2, AttackFamily.SWORD, 28, 24, 36);

    public enum AttackFamily {
        FANG,
        BOW,
        SWORD,
        VEX,
        PARTICLE
    }

    /**
     * Stream.toList returns unmodifiable lists, so the getters below hand out these shared
     * instances directly.
     */
    private static final List<IllusionerAttackPattern> PHASE_ONE_PATTERNS = Arrays.stream(values())
        .filter(pattern -> pattern.unlockPhase == 1)
        .toList();

    private static final List<IllusionerAttackPattern> PHASE_TWO_ADDITIONS = Arrays.stream(values())
        .filter(pattern -> pattern.unlockPhase == 2)
        .toList();

    /**
     * Holds every constant in declaration order, phase one patterns included.
     */
    private static final List<IllusionerAttackPattern> PHASE_TWO_ROSTER = Arrays.stream(values()).toList();

    static {
        // Runs after the lists above, because static initializers execute in textual order. A
        // mismatch throws, so the first access to the enum raises ExceptionInInitializerError.
        long fangCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.FANG).count();
        long bowCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.BOW).count();
        long swordCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.SWORD).count();
        long vexCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.VEX).count();
        long particleCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.PARTICLE).count();
        if (PHASE_TWO_ROSTER.size() != 22
            || fangCount != 6L
            || bowCount != 6L
            || swordCount != 4L
            || vexCount != 2L
            || particleCount != 4L) {
            throw new IllegalStateException("Illusioner attack pattern counts do not match the requested Oblivion Mode roster.");
        }
    }

    private final int unlockPhase;
    private final AttackFamily family;
    private final int duration;
    private final int minCooldown;
    private final int maxCooldown;

    IllusionerAttackPattern(int unlockPhase, AttackFamily family, int duration, int minCooldown, int maxCooldown) {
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
     * Uniform over minCooldown..maxCooldown inclusive: for 28 and 40, nextInt(13) yields 0..12,
     * giving 28..40. This needs max to be at least min, which every constant satisfies.
     */
    public int randomCooldown(RandomSource random) {
        return this.minCooldown + random.nextInt(this.maxCooldown - this.minCooldown + 1);
    }

    public static List<IllusionerAttackPattern> phaseOnePatterns() {
        return PHASE_ONE_PATTERNS;
    }

    public static List<IllusionerAttackPattern> phaseTwoAdditions() {
        return PHASE_TWO_ADDITIONS;
    }

    public static List<IllusionerAttackPattern> phaseTwoRoster() {
        return PHASE_TWO_ROSTER;
    }
}
