// Stand-in for net.minecraft.world.entity.monster.Shulker, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Shulker extends net.minecraft.world.entity.PathfinderMob implements net.minecraft.world.entity.monster.Enemy {
    public Shulker(net.minecraft.world.entity.EntityType<? extends Shulker> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
