// Stand-in for net.minecraft.world.entity.monster.Husk, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Husk extends net.minecraft.world.entity.monster.Zombie {
    public Husk(net.minecraft.world.entity.EntityType<? extends Husk> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
