// Stand-in for net.minecraft.world.entity.Pose, written from the mod's calls.
package net.minecraft.world.entity;

/**
 * Only two poses here; Minecraft's Pose also has SLEEPING, CROUCHING and others.
 */
public enum Pose {
    STANDING,
    SWIMMING;
}
