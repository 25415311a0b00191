// Stand-in for net.minecraft.world.entity.monster.Skeleton, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Skeleton extends net.minecraft.world.entity.monster.AbstractSkeleton {
    public Skeleton(net.minecraft.world.entity.EntityType<? extends Skeleton> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
