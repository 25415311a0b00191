// Stand-in for net.minecraft.world.entity.monster.piglin.Piglin, written from the mod's calls.
package net.minecraft.world.entity.monster.piglin;

public class Piglin extends net.minecraft.world.entity.monster.piglin.AbstractPiglin {
    public Piglin(net.minecraft.world.entity.EntityType<? extends Piglin> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
