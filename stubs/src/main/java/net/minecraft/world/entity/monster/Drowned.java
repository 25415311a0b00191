// Stand-in for net.minecraft.world.entity.monster.Drowned, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Drowned extends net.minecraft.world.entity.monster.Zombie {
    public Drowned(net.minecraft.world.entity.EntityType<? extends Drowned> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
