// Stand-in for net.minecraft.world.entity.monster.piglin.AbstractPiglin, written from the mod's calls.
package net.minecraft.world.entity.monster.piglin;

public abstract class AbstractPiglin extends net.minecraft.world.entity.monster.Monster {
    private boolean immuneToZombification;
    private int timeInOverworld;

    protected AbstractPiglin(net.minecraft.world.entity.EntityType<? extends AbstractPiglin> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public void setImmuneToZombification(boolean immune) { this.immuneToZombification = immune; }

    // Outside the nether a piglin that is not immune turns into a zombified piglin after 300 ticks.
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || level().dimension() == net.minecraft.world.level.Level.NETHER || immuneToZombification || isNoAi() || !isAlive()) {
            timeInOverworld = 0;
            return;
        }
        if (++timeInOverworld > 300) {
            // Only position and rotation carry over here, unlike the game's conversion.
            net.minecraft.world.entity.monster.ZombifiedPiglin zombified = net.minecraft.world.entity.EntityType.ZOMBIFIED_PIGLIN.create(level());
            zombified.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
            discard();
            level().addFreshEntity(zombified);
        }
    }
}
