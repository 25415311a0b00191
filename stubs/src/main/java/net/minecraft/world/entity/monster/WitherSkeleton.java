// Stand-in for net.minecraft.world.entity.monster.WitherSkeleton, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class WitherSkeleton extends net.minecraft.world.entity.monster.AbstractSkeleton {
    public WitherSkeleton(net.minecraft.world.entity.EntityType<? extends WitherSkeleton> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
