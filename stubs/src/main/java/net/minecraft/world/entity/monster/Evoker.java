// Stand-in for net.minecraft.world.entity.monster.Evoker, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Evoker extends net.minecraft.world.entity.monster.SpellcasterIllager {
    public Evoker(net.minecraft.world.entity.EntityType<? extends Evoker> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
