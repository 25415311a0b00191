// Stand-in for net.minecraft.world.entity.monster.AbstractSkeleton, written from the mod's calls.
package net.minecraft.world.entity.monster;

public abstract class AbstractSkeleton extends net.minecraft.world.entity.monster.Monster {
    protected AbstractSkeleton(net.minecraft.world.entity.EntityType<? extends AbstractSkeleton> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
