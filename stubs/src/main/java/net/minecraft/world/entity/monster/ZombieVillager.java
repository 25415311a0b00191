// Stand-in for net.minecraft.world.entity.monster.ZombieVillager, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class ZombieVillager extends net.minecraft.world.entity.monster.Zombie {
    public ZombieVillager(net.minecraft.world.entity.EntityType<? extends ZombieVillager> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
