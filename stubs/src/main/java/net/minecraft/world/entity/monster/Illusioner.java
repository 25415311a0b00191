// Stand-in for net.minecraft.world.entity.monster.Illusioner, written from the mod's calls.
package net.minecraft.world.entity.monster;

public class Illusioner extends net.minecraft.world.entity.monster.SpellcasterIllager {
    public Illusioner(net.minecraft.world.entity.EntityType<? extends Illusioner> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
