// Stand-in for net.minecraft.world.entity.monster.piglin.PiglinBrute, written from the mod's calls.
package net.minecraft.world.entity.monster.piglin;

public class PiglinBrute extends net.minecraft.world.entity.monster.piglin.AbstractPiglin {
    public PiglinBrute(net.minecraft.world.entity.EntityType<? extends PiglinBrute> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
