// Stand-in for net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager, written from the mod's calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhaseManager {
    private EnderDragonPhase current = EnderDragonPhase.HOLDING_PATTERN;

    /**
     * Only stores the phase, while the game also runs phase end and begin.
     */
    public void setPhase(EnderDragonPhase phase) {
        current = phase;
    }

    public EnderDragonPhase getCurrentPhase() {
        return current;
    }
}
