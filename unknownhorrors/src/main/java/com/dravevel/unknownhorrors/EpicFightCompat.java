/*
 * Wraps Epic Fight capability lookups so callers can read wither and ender dragon patch state,
 * switch the dragon between patched phases, get wither head positions, size up a target's weapons
 * and build a tuned wither skeleton minion. Each helper fetches the patch again on every call.
 * When no patch is attached, the helper returns false or Vec3.ZERO, or does nothing, so callers
 * need no null checks of their own. classifyTarget tests vanilla ranged items first, then an
 * off-hand shield, then maps the main-hand weapon category to a stance, with PRESSURE as the
 * fallback.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.boss.WitherPatch;
import yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon.EnderDragonPatch;
import yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon.PatchedPhases;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.WitherSkeletonMinion;

final class EpicFightCompat {
  /**
   * A coarse fighting style read from a target's held items by classifyTarget; PRESSURE covers no
   * target and any unmapped weapon.
   */
  enum TargetStance {
    PRESSURE,
    DUELIST,
    HEAVY,
    POLEARM,
    SHIELDED,
    RANGED
  }

  /**
   * Only static helpers, so the class is never instantiated.
   */
  private EpicFightCompat() {
  }

  /**
   * The result can be null when the wither carries no Epic Fight patch, and every caller in this
   * class checks for that.
   */
  static WitherPatch getWitherPatch(WitherBoss wither) {
    return EpicFightCapabilities.getEntityPatch(wither, WitherPatch.class);
  }

  static EnderDragonPatch getDragonPatch(EnderDragon dragon) {
    return EpicFightCapabilities.getEntityPatch(dragon, EnderDragonPatch.class);
  }

  static boolean isGhost(WitherBoss wither) {
    WitherPatch patch = getWitherPatch(wither);
    return patch != null && patch.isGhost();
  }

  static boolean isArmorActivated(WitherBoss wither) {
    WitherPatch patch = getWitherPatch(wither);
    return patch != null && patch.isArmorActivated();
  }

  /**
   * True only when a patch exists and its entity state reports inaction, so an unpatched wither
   * counts as free to act.
   */
  static boolean isInaction(WitherBoss wither) {
    WitherPatch patch = getWitherPatch(wither);
    return patch != null && patch.getEntityState().inaction();
  }

  static boolean isDragonGroundPhase(EnderDragon dragon) {
    EnderDragonPatch patch = getDragonPatch(dragon);
    return patch != null && patch.isGroundPhase();
  }

  /**
   * The patch is fetched only to confirm that the dragon is patched; the phase change itself goes
   * through the vanilla phase manager.
   */
  static void setDragonNeutralized(EnderDragon dragon) {
    EnderDragonPatch patch = getDragonPatch(dragon);
    if (patch != null) {
      dragon.getPhaseManager().setPhase(PatchedPhases.NEUTRALIZED);
    }
  }

  static void setDragonFlyingPhase(EnderDragon dragon) {
    EnderDragonPatch patch = getDragonPatch(dragon);
    if (patch != null) {
      // The patch's own flying state is set before the phase manager switches to FLYING.
      patch.setFlyingPhase();
      dragon.getPhaseManager().setPhase(PatchedPhases.FLYING);
    }
  }

  static Vec3 getHeadPosition(WitherBoss wither, int headIndex) {
    WitherPatch patch = getWitherPatch(wither);
    if (patch == null) {
      // An unpatched wither yields the origin, so callers always get a non-null vector but should
      // not take it as a real head location.
      return Vec3.ZERO;
    }
    return new Vec3(patch.getHeadX(headIndex), patch.getHeadY(headIndex), patch.getHeadZ(headIndex));
  }

  static TargetStance classifyTarget(LivingEntity target) {
    if (target == null) {
      return TargetStance.PRESSURE;
    }
    // These three items win before any capability lookup, so a held trident counts as RANGED even
    // though the TRIDENT category below maps to POLEARM.
    if (target.getMainHandItem().is(Items.BOW) || target.getMainHandItem().is(Items.CROSSBOW) || target.getMainHandItem().is(Items.TRIDENT)) {
      return TargetStance.RANGED;
    }

    CapabilityItem mainHand = EpicFightCapabilities.getItemStackCapability(target.getMainHandItem());
    CapabilityItem offHand = EpicFightCapabilities.getItemStackCapability(target.getOffhandItem());
    // An off-hand shield outranks any main-hand weapon other than the ranged items above, whether
    // it is the vanilla shield or any item with the SHIELD category; a greatsword with a shield
    // gives SHIELDED.
    if (target.getOffhandItem().is(Items.SHIELD) || offHand.getWeaponCategory() == CapabilityItem.WeaponCategories.SHIELD) {
      return TargetStance.SHIELDED;
    }

    CapabilityItem.WeaponCategories category = asWeaponCategory(mainHand);
    // An empty capability or a category outside the built-in enum comes back as null and falls to
    // PRESSURE.
    if (category == null) {
      return TargetStance.PRESSURE;
    }
    return switch (category) {
      case SPEAR, TRIDENT -> TargetStance.POLEARM;
      case LONGSWORD, GREATSWORD, TACHI, UCHIGATANA -> TargetStance.HEAVY;
      case DAGGER, FIST -> TargetStance.DUELIST;
      case RANGED -> TargetStance.RANGED;
      case SHIELD -> TargetStance.SHIELDED;
      // Any other built-in category, such as a sword or an axe, is treated as PRESSURE.
      default -> TargetStance.PRESSURE;
    };
  }

  /**
   * Base reach is 3 plus the main-hand weapon's capability reach, with negative values clamped to
   * zero; a weapon with reach 1.5 gives 4.5, and no target gives 3.0.
   */
  static double measureReach(LivingEntity target) {
    if (target == null) {
      return 3.0D;
    }
    CapabilityItem mainHand = EpicFightCapabilities.getItemStackCapability(target.getMainHandItem());
    return 3.0D + Math.max(0.0F, mainHand.getReach());
  }

  /**
   * The skeleton is only built, tuned and returned here; nothing in this method adds it to the
   * level.
   */
  static WitherSkeleton createMinion(ServerLevel level, WitherBoss wither, Vec3 spawn, LivingEntity target) {
    WitherSkeleton skeleton = new WitherSkeletonMinion(level, wither, spawn.x, spawn.y, spawn.z);
    tuneMinionStats(skeleton);
    if (target != null) {
      skeleton.setTarget(target);
    }
    return skeleton;
  }

  private static CapabilityItem.WeaponCategories asWeaponCategory(CapabilityItem capabilityItem) {
    if (capabilityItem == null || capabilityItem.isEmpty()) {
      return null;
    }
    Object value = capabilityItem.getWeaponCategory();
    // Only values of the built-in WeaponCategories enum are mapped; any other category type yields
    // null.
    return value instanceof CapabilityItem.WeaponCategories category ? category : null;
  }

  private static void tuneMinionStats(WitherSkeleton skeleton) {
    AttributeInstance maxHealth = skeleton.getAttribute(Attributes.MAX_HEALTH);
    if (maxHealth != null) {
      maxHealth.setBaseValue(36.0D);
      // Health is set after the base value so the minion starts at its full 36.
      skeleton.setHealth(36.0F);
    }

    AttributeInstance movementSpeed = skeleton.getAttribute(Attributes.MOVEMENT_SPEED);
    if (movementSpeed != null) {
      // Speed is raised to at least 0.35 but never lowered if the base is already faster.
      movementSpeed.setBaseValue(Math.max(movementSpeed.getBaseValue(), 0.35D));
    }
  }
}
