// Stand-in for net.minecraft.world.entity.monster.piglin.AbstractPiglin, written from the mod's calls.
package net.minecraft.world.entity.monster.piglin;

public abstract class AbstractPiglin extends net.minecraft.world.entity.monster.Monster {
    protected AbstractPiglin(net.minecraft.world.entity.EntityType<? extends AbstractPiglin> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
