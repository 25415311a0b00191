// Stand-in for net.minecraft.world.entity.monster.Guardian, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Guardian extends net.minecraft.world.entity.monster.Monster {
    public Guardian(net.minecraft.world.entity.EntityType<? extends Guardian> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
