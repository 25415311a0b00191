// Stand-in for net.minecraft.world.entity.monster.breeze.Breeze, written from the mod's calls.
package net.minecraft.world.entity.monster.breeze;

public class Breeze extends net.minecraft.world.entity.monster.Monster {
    public Breeze(net.minecraft.world.entity.EntityType<? extends Breeze> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
