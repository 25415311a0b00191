// Stand-in for net.minecraft.world.entity.monster.Phantom, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Phantom extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
    public Phantom(net.minecraft.world.entity.EntityType<? extends Phantom> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }
}
