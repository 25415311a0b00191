// Stand-in for net.minecraft.world.entity.monster.CaveSpider, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class CaveSpider extends net.minecraft.world.entity.monster.Spider {
    public CaveSpider(net.minecraft.world.entity.EntityType<? extends CaveSpider> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
