// Stand-in for net.minecraft.world.entity.monster.Ravager, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Ravager extends net.minecraft.world.entity.raid.Raider {
    public Ravager(net.minecraft.world.entity.EntityType<? extends Ravager> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
