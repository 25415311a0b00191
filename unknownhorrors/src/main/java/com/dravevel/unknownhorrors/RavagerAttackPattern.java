/*
 * Lists a ravager's fourteen attacks, each with the phase it unlocks in, its family, a duration
 * and an inclusive cooldown range. Static lists split the constants by phase. A static check fails
 * class initialisation unless there are eight phase-one and six phase-two attacks, four roars, two
 * ally attacks and eight melee attacks.
 */
package com.dravevel.unknownhorrors;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

public enum RavagerAttackPattern {
    /**
     * Arguments are unlockPhase, family, duration, minCooldown and maxCooldown; maxCooldown must
     * be at least minCooldown for randomCooldown to work.
     */
    THRONEBREAKER_BELLOW(1, AttackFamily.ROAR, 34, 34, 50),
    GORE_COMPASS(1, AttackFamily.MELEE, 28, 28, 42),
    FALSE_MERCY_HOWL(1, AttackFamily.ROAR, 34, 34, 50),
    KNEECAP_SHUNT(1, AttackFamily.MELEE, 30, 28, 44),
    BLACK_BANNER_REHEARSAL(1, AttackFamily.ALLY, 32, 42, 60),
    BUTCHERS_PINWHEEL(1, AttackFamily.MELEE, 32, 30, 46),
    PALISADE_TRAMPLE(1, AttackFamily.MELEE, 34, 30, 48),
    OSSUARY_VAULT(1, AttackFamily.MELEE, 34, 30, 46),
    CHAPEL_COLLAPSE(2, AttackFamily.ROAR, 38, 28, 42),
    MIRAGE_PROCESSION(2, AttackFamily.MELEE, 36, 24, 38),
    KINGBREAKER_DIRGE(2, AttackFamily.ROAR, 40, 28, 42),
    TYRANTS_DRUM(2, AttackFamily.ALLY, 34, 34, 52),
    CATAPULT_KICK(2, AttackFamily.MELEE, 34, 24, 38),
    PROCESSIONAL_GRINDER(2, AttackFamily.MELEE, 38, 24, 40);

    public enum AttackFamily {
        ROAR,
        ALLY,
        MELEE
    }

    /**
     * These initialisers run after all constants exist, so values() is complete; Stream.toList
     * gives unmodifiable lists.
     */
    private static final List<RavagerAttackPattern> PHASE_ONE_PATTERNS = Arrays.stream(values())
            .filter(pattern -> pattern.unlockPhase == 1)
            .toList();
    private static final List<RavagerAttackPattern> PHASE_TWO_ADDITIONS = Arrays.stream(values())
            .filter(pattern -> pattern.unlockPhase == 2)
            .toList();
    /**
     * Holds every constant in declaration order, so the phase-one attacks come first, followed by
     * the phase-two additions.
     */
    private static final List<RavagerAttackPattern> PHASE_TWO_ROSTER = Arrays.stream(values()).toList();

    private final int unlockPhase;
    private final AttackFamily family;
    private final int duration;
    private final int minCooldown;
    private final int maxCooldown;

    RavagerAttackPattern(final int unlockPhase, final AttackFamily family, final int duration, final int minCooldown, final int maxCooldown) {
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
     * The bound is max - min + 1, so both ends can be reached: GORE_COMPASS calls nextInt(15) for
     * 0..14, plus 28, giving 28 to 42. Equal bounds give exactly min.
     */
    public int randomCooldown(final RandomSource random) {
        return this.minCooldown + random.nextInt(this.maxCooldown - this.minCooldown + 1);
    }

    public static List<RavagerAttackPattern> phaseOnePatterns() {
        return PHASE_ONE_PATTERNS;
    }

    public static List<RavagerAttackPattern> phaseTwoAdditions() {
        return PHASE_TWO_ADDITIONS;
    }

    public static List<RavagerAttackPattern> phaseTwoRoster() {
        return PHASE_TWO_ROSTER;
    }

    static {
        // This block sits after the list fields, so they are already filled when it runs. A
        // mismatch throws during class initialisation, so the first use of the enum fails.
        long roarCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.ROAR).count();
        long allyCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.ALLY).count();
        long meleeCount = PHASE_TWO_ROSTER.stream().filter(pattern -> pattern.family == AttackFamily.MELEE).count();

        if (PHASE_ONE_PATTERNS.size() != 8
                || PHASE_TWO_ADDITIONS.size() != 6
                || roarCount != 4
                || allyCount != 2
                || meleeCount != 8) {
            throw new IllegalStateException("Ravager attack pattern counts do not match the requested Oblivion Mode roster.");
        }
    }
}
