// Stand-in for net.minecraft.world.entity.monster.Bogged, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Bogged extends net.minecraft.world.entity.monster.AbstractSkeleton {
    public Bogged(net.minecraft.world.entity.EntityType<? extends Bogged> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
