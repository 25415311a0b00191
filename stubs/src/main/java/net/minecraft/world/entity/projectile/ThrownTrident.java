// Stand-in for net.minecraft.world.entity.projectile.ThrownTrident, written from the mod's calls.
package net.minecraft.world.entity.projectile;

public class ThrownTrident extends net.minecraft.world.entity.projectile.AbstractArrow {
    public ThrownTrident(net.minecraft.world.entity.EntityType<? extends ThrownTrident> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
