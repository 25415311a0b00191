// Stand-in for net.minecraft.world.entity.monster.Blaze, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Blaze extends net.minecraft.world.entity.monster.Monster {
    public Blaze(net.minecraft.world.entity.EntityType<? extends Blaze> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
