// Stand-in for net.minecraft.world.entity.projectile.SmallFireball, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hits burn nothing here, while Minecraft's small fireball ignites the entity or block it strikes.
 */
public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 direction) {
        super(EntityType.SMALL_FIREBALL, owner, direction, level);
    }
}
