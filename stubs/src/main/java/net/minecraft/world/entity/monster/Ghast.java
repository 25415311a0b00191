// Stand-in for net.minecraft.world.entity.monster.Ghast, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Ghast extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
    public Ghast(net.minecraft.world.entity.EntityType<? extends Ghast> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }
}
