// Stand-in for net.minecraft.world.entity.monster.AbstractIllager, written from the mod's calls.
package net.minecraft.world.entity.monster;

public abstract class AbstractIllager extends net.minecraft.world.entity.raid.Raider {
    protected AbstractIllager(net.minecraft.world.entity.EntityType<? extends AbstractIllager> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
