// Stand-in for yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon.PatchedPhases, written from the mod's calls.
package yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon;

import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;

public class PatchedPhases {
    public static final EnderDragonPhase FLYING = new EnderDragonPhase("Flying", false);
    public static final EnderDragonPhase NEUTRALIZED = new EnderDragonPhase("Neutralized", true);
}
