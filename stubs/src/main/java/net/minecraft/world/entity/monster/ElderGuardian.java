// Stand-in for net.minecraft.world.entity.monster.ElderGuardian, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class ElderGuardian extends net.minecraft.world.entity.monster.Guardian {
    public ElderGuardian(net.minecraft.world.entity.EntityType<? extends ElderGuardian> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
