// Stand-in for net.minecraft.world.entity.monster.Stray, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Stray extends net.minecraft.world.entity.monster.AbstractSkeleton {
    public Stray(net.minecraft.world.entity.EntityType<? extends Stray> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
