// Stand-in for net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase, written from the mod's calls.
package net.minecraft.world.entity.boss.enderdragon.phases;

public final class EnderDragonPhase {
    public static final EnderDragonPhase HOLDING_PATTERN = new EnderDragonPhase("HoldingPattern", false);
    private final String name;
    private final boolean grounded;

    /**
     * This constructor is public here, unlike the game, where new phases can't be made.
     */
    public EnderDragonPhase(String name, boolean grounded) {
        this.name = name;
        this.grounded = grounded;
    }

    public boolean isGrounded() {
        return grounded;
    }

    @Override
    public String toString() {
        return name;
    }
}
