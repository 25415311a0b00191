/*
 * Lists the Wither's attack patterns, each with its phase, an attack category, a duration and an
 * inclusive cooldown range. Class initialisation splits the constants into non-overlapping
 * phase-one and phase-two lists in declaration order. It then checks the phase sizes and the
 * per-category totals, and throws if any count differs. Phase-two minimum cooldowns run from 28 to
 * 42, against 42 to 58 in phase one.
 */
package com.dravevel.unknownhorrors;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Each constant's arguments are, in order: phase (1 or 2), category, duration, minimum cooldown
 * and maximum cooldown.
 */
public enum WitherAttackPattern {
    SWORD_CLEAVE(1, AttackCategory.NETHERITE_WEAPON, 28, 45, 70),
    AXE_CAROUSEL(1, AttackCategory.NETHERITE_WEAPON, 34, 50, 75),
    JAVELIN_RAIN(1, AttackCategory.NETHERITE_WEAPON, 38, 52, 80),
    TRI_SKULL_BURST(1, AttackCategory.WITHER_SKULL, 24, 42, 65),
    SPIRAL_BARRAGE(1, AttackCategory.WITHER_SKULL, 32, 45, 70),
    SKULL_MORTAR(1, AttackCategory.WITHER_SKULL, 36, 50, 74),
    SHADOW_STRIDE(1, AttackCategory.MOVEMENT_SUMMON, 28, 50, 72),
    SKELETON_ESCORT(1, AttackCategory.MOVEMENT_SUMMON, 32, 58, 84),

    CROSSCUT_ASSAULT(2, AttackCategory.NETHERITE_WEAPON, 30, 34, 54),
    MACE_CRATER(2, AttackCategory.NETHERITE_WEAPON, 34, 36, 56),
    HALBERD_SWEEP(2, AttackCategory.NETHERITE_WEAPON, 30, 34, 54),
    CHAIN_AXE_PULL(2, AttackCategory.NETHERITE_WEAPON, 28, 34, 52),
    BLADE_FAN(2, AttackCategory.NETHERITE_WEAPON, 28, 32, 50),
    SPEAR_LINE(2, AttackCategory.NETHERITE_WEAPON, 32, 34, 52),
    CRUSHING_DESCENT(2, AttackCategory.NETHERITE_WEAPON, 32, 34, 54),
    ARMORY_STORM(2, AttackCategory.NETHERITE_WEAPON, 38, 40, 60),
    SKULL_RING(2, AttackCategory.WITHER_SKULL, 24, 30, 46),
    HELIX_STREAM(2, AttackCategory.WITHER_SKULL, 32, 30, 48),
    SKULL_WALL(2, AttackCategory.WITHER_SKULL, 26, 30, 46),
    BLUE_SKULL_SNIPER(2, AttackCategory.WITHER_SKULL, 30, 32, 48),
    DETONATION_GRID(2, AttackCategory.WITHER_SKULL, 30, 32, 48),
    VOID_COMET(2, AttackCategory.WITHER_SKULL, 28, 30, 46),
    ORBITAL_LANCES(2, AttackCategory.WITHER_SKULL, 34, 34, 52),
    CROSSFIRE_VOLLEY(2, AttackCategory.WITHER_SKULL, 30, 30, 48),
    SKYFALL_BARRAGE(2, AttackCategory.WITHER_SKULL, 36, 34, 52),
    SIDE_HEAD_SUPPRESSION(2, AttackCategory.WITHER_SKULL, 30, 28, 44),
    NOVA_EXHALATION(2, AttackCategory.WITHER_SKULL, 24, 30, 46),
    OBLIVION_BROADSIDE(2, AttackCategory.WITHER_SKULL, 28, 34, 50),
    BEDROCK_DASH(2, AttackCategory.MOVEMENT_SUMMON, 30, 34, 52),
    GRAVITY_WELL(2, AttackCategory.MOVEMENT_SUMMON, 36, 38, 58),
    BONE_PRISON(2, AttackCategory.MOVEMENT_SUMMON, 34, 38, 56),
    WITHER_LEGION(2, AttackCategory.MOVEMENT_SUMMON, 34, 42, 60),
    NECROTIC_RELOCATION(2, AttackCategory.MOVEMENT_SUMMON, 36, 36, 56);

    private static final List<WitherAttackPattern> PHASE_ONE_PATTERNS = Arrays.stream(values())
        .filter(pattern -> pattern.phase == 1)
        .toList();
    /**
     * Contains only phase 2 constants; the two lists never overlap, so any combined pool must be
     * built by the caller.
     */
    private static final List<WitherAttackPattern> PHASE_TWO_PATTERNS = Arrays.stream(values())
        .filter(pattern -> pattern.phase == 2)
        .toList();

    // Fails class initialization if the roster per phase and category drifts from the expected counts.
    static {
        // These tallies span both phases: 3 + 8 weapon, 3 + 12 skull and 2 + 5 movement patterns.
        // Only the phase sizes are checked separately.
        long netheriteCount = Arrays.stream(values()).filter(pattern -> pattern.category == AttackCategory.NETHERITE_WEAPON).count();
        long skullCount = Arrays.stream(values()).filter(pattern -> pattern.category == AttackCategory.WITHER_SKULL).count();
        long movementCount = Arrays.stream(values()).filter(pattern -> pattern.category == AttackCategory.MOVEMENT_SUMMON).count();
        if (PHASE_ONE_PATTERNS.size() != 8
            || PHASE_TWO_PATTERNS.size() != 25
            || netheriteCount != 11
            || skullCount != 15
            || movementCount != 7) {
            // Thrown from the static initialiser, so the first use of the enum fails with
            // ExceptionInInitializerError.
            throw new IllegalStateException("Wither attack pattern counts do not match the requested Oblivion Mode roster.");
        }
    }

    private final int phase;
    private final AttackCategory category;
    private final int duration;
    private final int minCooldown;
    private final int maxCooldown;

    WitherAttackPattern(int phase, AttackCategory category, int duration, int minCooldown, int maxCooldown) {
        this.phase = phase;
        this.category = category;
        this.duration = duration;
        this.minCooldown = minCooldown;
        this.maxCooldown = maxCooldown;
    }

    public int phase() {
        return this.phase;
    }

    public AttackCategory category() {
        return this.category;
    }

    public int duration() {
        return this.duration;
    }

    /**
     * Inclusive of both bounds: for SWORD_CLEAVE this is 45 + nextInt(26), giving 45 to 70. It
     * needs maxCooldown at or above minCooldown, which every constant satisfies.
     */
    public int randomCooldown(RandomSource random) {
        return this.minCooldown + random.nextInt(this.maxCooldown - this.minCooldown + 1);
    }

    public static List<WitherAttackPattern> phaseOnePatterns() {
        return PHASE_ONE_PATTERNS;
    }

    public static List<WitherAttackPattern> phaseTwoPatterns() {
        return PHASE_TWO_PATTERNS;
    }

    public enum AttackCategory {
        NETHERITE_WEAPON,
        WITHER_SKULL,
        MOVEMENT_SUMMON
    }
}
