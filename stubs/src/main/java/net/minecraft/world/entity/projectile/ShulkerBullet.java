// Stand-in for net.minecraft.world.entity.projectile.ShulkerBullet, written from the mod's calls.
package net.minecraft.world.entity.projectile;

public class ShulkerBullet extends net.minecraft.world.entity.projectile.Projectile {
    public ShulkerBullet(net.minecraft.world.entity.EntityType<? extends ShulkerBullet> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
