// Stand-in for net.minecraft.world.entity.monster.Zoglin, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Zoglin extends net.minecraft.world.entity.monster.Monster {
    public Zoglin(net.minecraft.world.entity.EntityType<? extends Zoglin> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
