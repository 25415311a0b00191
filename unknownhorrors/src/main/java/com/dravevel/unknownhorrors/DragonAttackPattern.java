/*
 * Defines the dragon's fixed attack roster: each constant carries the phase that unlocks it, a
 * theme, a duration, a cooldown range and two flags, one for needing a crystal anchor and one for
 * being ground-only. The static lists group the constants by unlock phase, and each ground list is
 * the ground-only subset of that same phase's list, all in declaration order. The static block
 * checks those groupings against fixed counts when the class initializes, so adding, removing or
 * re-phasing a constant without updating the counts makes the first use of the enum fail.
 */
package com.dravevel.unknownhorrors;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

public enum DragonAttackPattern {
    /**
     * Arguments are unlock phase, theme, duration, minimum cooldown, maximum cooldown,
     * crystal-anchor flag and ground-only flag, in that order. Phase one has 7 crystal attacks
     * here, 16 other attacks and 6 ground-only ones, totalling the 29 the static check expects.
     */
    CRYSTAL_LANCE(1, AttackTheme.CRYSTAL, 34, 58, 84, true, false),
    CRYSTAL_RING(1, AttackTheme.CRYSTAL, 36, 60, 88, true, false),
    CRYSTAL_SWEEP(1, AttackTheme.CRYSTAL, 38, 60, 88, true, false),
    CRYSTAL_PRISON(1, AttackTheme.CRYSTAL, 36, 58, 86, true, false),
    CRYSTAL_CHANNEL(1, AttackTheme.CRYSTAL, 40, 64, 92, true, false),
    CRYSTAL_REGEN_RITE(1, AttackTheme.CRYSTAL, 34, 74, 104, false, false),
    CRYSTAL_TOSS(1, AttackTheme.CRYSTAL, 34, 60, 90, false, false),

    WING_CLEAVE(1, AttackTheme.BRUTALITY, 30, 50, 78, false, false),
    TAIL_WHIP(1, AttackTheme.BRUTALITY, 30, 52, 80, false, false),
    DIVE_BOMB(1, AttackTheme.AERIAL, 38, 56, 84, false, false),
    BREATH_STRAFE(1, AttackTheme.BREATH, 36, 54, 82, false, false),
    DRAGON_FIREBALL(1, AttackTheme.BREATH, 34, 52, 80, false, false),
    VOID_GLIDE(1, AttackTheme.AERIAL, 34, 54, 82, false, false),
    CLAW_DASH(1, AttackTheme.BRUTALITY, 30, 50, 78, false, false),
    SHADOW_FEINT(1, AttackTheme.AERIAL, 34, 54, 82, false, false),
    PERCHING_BLAST(1, AttackTheme.BREATH, 36, 58, 86, false, false),
    STARFALL(1, AttackTheme.BREATH, 38, 58, 88, false, false),
    CINDER_VEIL(1, AttackTheme.BREATH, 36, 54, 82, false, false),
    EMBER_SURGE(1, AttackTheme.BREATH, 38, 56, 84, false, false),
    MAW_BREATH(1, AttackTheme.BREATH, 34, 52, 80, false, false),
    FIREBALL_BURST(1, AttackTheme.BREATH, 34, 52, 80, false, false),
    FIREBALL_STRAFE(1, AttackTheme.BREATH, 36, 54, 82, false, false),
    SOUL_SCORCH(1, AttackTheme.BREATH, 36, 56, 84, false, false),

    GROUND_CLEAVE(1, AttackTheme.BRUTALITY, 28, 48, 74, false, true),
    EARTHSHIVER_STOMP(1, AttackTheme.BRUTALITY, 32, 50, 76, false, true),
    WING_GUST(1, AttackTheme.BRUTALITY, 28, 46, 72, false, true),
    TALON_REND(1, AttackTheme.BRUTALITY, 30, 48, 74, false, true),
    SCYTHE_TAIL(1, AttackTheme.BRUTALITY, 30, 50, 76, false, true),
    RAVAGE_HEELDROP(1, AttackTheme.BRUTALITY, 34, 52, 78, false, true),

    /**
     * Phase two has 16 attacks plus 6 ground-only ones, 22 in all; their cooldowns run shorter
     * than phase one's, e.g. RIFT_BREATH at 48–74 against BREATH_STRAFE at 54–82.
     */
    OVERCHARGED_LANCES(2, AttackTheme.CRYSTAL, 40, 50, 76, true, false),
    CRYSTAL_MINEFIELD(2, AttackTheme.CRYSTAL, 38, 50, 78, true, false),
    SHATTERSTORM(2, AttackTheme.CRYSTAL, 40, 52, 80, true, false),
    RIFT_BREATH(2, AttackTheme.BREATH, 38, 48, 74, false, false),
    CROSS_DIVE(2, AttackTheme.AERIAL, 38, 46, 72, false, false),
    HUNTER_BARRAGE(2, AttackTheme.BREATH, 38, 46, 72, false, false),
    COMET_ARC(2, AttackTheme.CRYSTAL, 36, 48, 74, false, false),
    VOID_PINION(2, AttackTheme.BRUTALITY, 36, 46, 72, false, false),
    ARENA_SWEEP(2, AttackTheme.AERIAL, 38, 48, 74, false, false),
    SKY_RUIN(2, AttackTheme.BREATH, 40, 50, 76, false, false),
    MIASMA_CURRENT(2, AttackTheme.BREATH, 38, 48, 74, false, false),
    INFERNO_SPIRAL(2, AttackTheme.BREATH, 38, 48, 74, false, false),
    BREATH_DELUGE(2, AttackTheme.BREATH, 40, 50, 76, false, false),
    FIREBALL_NET(2, AttackTheme.BREATH, 36, 46, 72, false, false),
    FIREBALL_BOMBARD(2, AttackTheme.BREATH, 38, 48, 74, false, false),
    SOUL_PILLARS(2, AttackTheme.BREATH, 38, 48, 74, false, false),

    RUINOUS_POUNCE(2, AttackTheme.BRUTALITY, 34, 44, 68, false, true),
    SPIKE_TRENCH(2, AttackTheme.BRUTALITY, 36, 46, 70, false, true),
    SHOCKWAVE_CHAIN(2, AttackTheme.BRUTALITY, 36, 46, 70, false, true),
    BREATH_GEYSERS(2, AttackTheme.BREATH, 38, 46, 70, false, true),
    CRYSTAL_CHARGE(2, AttackTheme.CRYSTAL, 34, 44, 68, false, true),
    TWIN_TALON_RUSH(2, AttackTheme.BRUTALITY, 36, 46, 70, false, true),

    /**
     * Phase three has 17 + 4 + 6 = 27 constants, with the shortest cooldown ranges, such as
     * ASHEN_GLAIVE at 34–56.
     */
    APOCALYPSE_CHANNEL(3, AttackTheme.CRYSTAL, 46, 42, 64, true, false),
    OBLIVION_PYLONS(3, AttackTheme.CRYSTAL, 42, 42, 66, true, false),
    CATASTROPHIC_TOSS(3, AttackTheme.CRYSTAL, 40, 42, 66, false, false),
    CRYSTAL_ECLIPSE(3, AttackTheme.CRYSTAL, 44, 42, 66, true, false),
    WORLD_CARVER(3, AttackTheme.AERIAL, 40, 40, 62, false, false),
    EXECUTION_DIVE(3, AttackTheme.AERIAL, 42, 40, 62, false, false),
    RUIN_NOVA(3, AttackTheme.BRUTALITY, 36, 38, 60, false, false),
    HUNGER_SPIRAL(3, AttackTheme.BREATH, 42, 40, 62, false, false),
    VOID_MAELSTROM(3, AttackTheme.AERIAL, 40, 40, 62, false, false),
    NIGHTFALL_METEORS(3, AttackTheme.BREATH, 44, 42, 64, false, false),
    TWIN_PASS(3, AttackTheme.AERIAL, 40, 40, 62, false, false),
    SOUL_SEAR(3, AttackTheme.BREATH, 42, 40, 62, false, false),
    ABYSSAL_HALO(3, AttackTheme.BREATH, 42, 40, 62, false, false),
    DREAD_INCINERATOR(3, AttackTheme.BREATH, 44, 42, 64, false, false),
    FIREBALL_SUPERNOVA(3, AttackTheme.BREATH, 40, 40, 62, false, false),
    SOULFLAME_WALL(3, AttackTheme.BREATH, 42, 40, 62, false, false),
    SOUL_NEBULA(3, AttackTheme.BREATH, 44, 42, 64, false, false),

    BLACKFLAME_TORRENT(3, AttackTheme.BREATH, 44, 42, 64, false, false),
    SKY_SHATTER(3, AttackTheme.CRYSTAL, 44, 42, 64, true, false),
    LAST_PERCH(3, AttackTheme.BREATH, 44, 42, 64, false, false),
    GODFALL_DESCENT(3, AttackTheme.AERIAL, 44, 40, 62, false, false),

    CROWN_BREAKER(3, AttackTheme.BRUTALITY, 34, 36, 56, false, true),
    OBLIVION_QUAKE(3, AttackTheme.BRUTALITY, 38, 36, 58, false, true),
    ASHEN_GLAIVE(3, AttackTheme.BRUTALITY, 36, 34, 56, false, true),
    SOVEREIGN_STOMP(3, AttackTheme.BRUTALITY, 38, 36, 58, false, true),
    CRYSTAL_FISSURE(3, AttackTheme.CRYSTAL, 38, 36, 58, false, true),
    CATACLYSMIC_RUSH(3, AttackTheme.BRUTALITY, 40, 36, 58, false, true);

    /**
     * Built once after every constant exists, since enum constants initialize before the other
     * static fields. Stream.toList returns unmodifiable lists, and later phases hold only their
     * own additions, so callers must combine lists to get everything unlocked.
     */
    private static final List<DragonAttackPattern> PHASE_ONE_PATTERNS = Arrays.stream(values()).filter(attack -> attack.unlockPhase == 1).toList();
    private static final List<DragonAttackPattern> PHASE_TWO_ADDITIONS = Arrays.stream(values()).filter(attack -> attack.unlockPhase == 2).toList();
    private static final List<DragonAttackPattern> PHASE_THREE_ADDITIONS = Arrays.stream(values()).filter(attack -> attack.unlockPhase == 3).toList();
    /**
     * Ground lists come from the per-phase lists, so they are not cumulative either.
     */
    private static final List<DragonAttackPattern> PHASE_ONE_GROUND_PATTERNS = PHASE_ONE_PATTERNS.stream().filter(DragonAttackPattern::groundOnly).toList();
    private static final List<DragonAttackPattern> PHASE_TWO_GROUND_PATTERNS = PHASE_TWO_ADDITIONS.stream().filter(DragonAttackPattern::groundOnly).toList();
    private static final List<DragonAttackPattern> PHASE_THREE_GROUND_PATTERNS = PHASE_THREE_ADDITIONS.stream().filter(DragonAttackPattern::groundOnly).toList();

    static {
        // Runs after the lists above because static initializers run in textual order. A mismatch
        // throws IllegalStateException, which surfaces as ExceptionInInitializerError on first use
        // of the enum.
        long phaseOneCrystalCount = PHASE_ONE_PATTERNS.stream().filter(pattern -> pattern.theme == AttackTheme.CRYSTAL).count();
        if (PHASE_ONE_PATTERNS.size() != 29
            || PHASE_TWO_ADDITIONS.size() != 22
            || PHASE_THREE_ADDITIONS.size() != 27
            || phaseOneCrystalCount != 7
            || PHASE_ONE_GROUND_PATTERNS.size() != 6
            || PHASE_TWO_GROUND_PATTERNS.size() != 6
            || PHASE_THREE_GROUND_PATTERNS.size() != 6) {
            throw new IllegalStateException("Dragon attack pattern counts do not match the requested Oblivion Mode roster.");
        }
    }

    /**
     * Phase 1 to 3; the lists match by exact equality, so a constant with any other value lands in
     * no list and the count check fails.
     */
    private final int unlockPhase;
    private final AttackTheme theme;
    private final int duration;
    private final int minCooldown;
    private final int maxCooldown;
    /**
     * Set only on CRYSTAL-themed constants, and never together with groundOnly.
     */
    private final boolean requiresCrystalAnchor;
    private final boolean groundOnly;

    DragonAttackPattern(int unlockPhase, AttackTheme theme, int duration, int minCooldown, int maxCooldown, boolean requiresCrystalAnchor, boolean groundOnly) {
        this.unlockPhase = unlockPhase;
        this.theme = theme;
        this.duration = duration;
        this.minCooldown = minCooldown;
        this.maxCooldown = maxCooldown;
        this.requiresCrystalAnchor = requiresCrystalAnchor;
        this.groundOnly = groundOnly;
    }

    public int unlockPhase() {
        return unlockPhase;
    }

    public AttackTheme theme() {
        return theme;
    }

    public int duration() {
        return duration;
    }

    public boolean requiresCrystalAnchor() {
        return requiresCrystalAnchor;
    }

    public boolean groundOnly() {
        return groundOnly;
    }

    /**
     * Inclusive on both ends: nextInt(max - min + 1) yields 0 to max - min. For CRYSTAL_LANCE, 58
     * + nextInt(27) gives 58 to 84. Needs max ≥ min, which every constant satisfies.
     */
    public int randomCooldown(RandomSource random) {
        return minCooldown + random.nextInt(maxCooldown - minCooldown + 1);
    }

    public static List<DragonAttackPattern> phaseOnePatterns() {
        return PHASE_ONE_PATTERNS;
    }

    /**
     * Holds only patterns unlocked in phase two, not the phase-one ones.
     */
    public static List<DragonAttackPattern> phaseTwoAdditions() {
        return PHASE_TWO_ADDITIONS;
    }

    public static List<DragonAttackPattern> phaseThreeAdditions() {
        return PHASE_THREE_ADDITIONS;
    }

    /**
     * Six ground-only phase-one patterns, GROUND_CLEAVE through RAVAGE_HEELDROP, in declaration
     * order.
     */
    public static List<DragonAttackPattern> phaseOneGroundPatterns() {
        return PHASE_ONE_GROUND_PATTERNS;
    }

    public static List<DragonAttackPattern> phaseTwoGroundPatterns() {
        return PHASE_TWO_GROUND_PATTERNS;
    }

    public static List<DragonAttackPattern> phaseThreeGroundPatterns() {
        return PHASE_THREE_GROUND_PATTERNS;
    }

    /**
     * Themes tag each attack; here only CRYSTAL is counted, by the phase-one check in the static
     * block.
     */
    public enum AttackTheme {
        CRYSTAL,
        AERIAL,
        BREATH,
        BRUTALITY
    }
}
