// Stand-in for net.minecraft.world.entity.monster.SpellcasterIllager, written from the mod's calls.
package net.minecraft.world.entity.monster;

public abstract class SpellcasterIllager extends net.minecraft.world.entity.monster.AbstractIllager {
    protected SpellcasterIllager(net.minecraft.world.entity.EntityType<? extends SpellcasterIllager> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
