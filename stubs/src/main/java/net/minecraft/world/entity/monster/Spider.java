// Stand-in for net.minecraft.world.entity.monster.Spider, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Spider extends net.minecraft.world.entity.monster.Monster {
    public Spider(net.minecraft.world.entity.EntityType<? extends Spider> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
