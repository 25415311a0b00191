// Stand-in for net.minecraft.world.entity.monster.MagmaCube, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class MagmaCube extends net.minecraft.world.entity.monster.Slime {
    public MagmaCube(net.minecraft.world.entity.EntityType<? extends MagmaCube> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
