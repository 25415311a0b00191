// Stand-in for yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon.EnderDragonPatch, written from the mod's calls.
package yesman.epicfight.world.capabilities.entitypatch.boss.enderdragon;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public class EnderDragonPatch extends EntityPatch<EnderDragon> {
    public EnderDragonPatch(EnderDragon dragon) {
        super(dragon);
    }

    public boolean isGroundPhase() {
        return original.getPhaseManager().getCurrentPhase().isGrounded();
    }

    public void setFlyingPhase() {
        original.getPhaseManager().setPhase(PatchedPhases.FLYING);
    }
}
