// Stand-in for net.minecraft.world.entity.projectile.WitherSkull, written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    private boolean dangerous;

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity owner, Vec3 direction) {
        super(EntityType.WITHER_SKULL, owner, direction, level);
    }

    public void setDangerous(boolean dangerous) {
        this.dangerous = dangerous;
    }

    public boolean isDangerous() {
        return dangerous;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        boolean hurt = getOwner() instanceof LivingEntity owner
                ? hit.getEntity().hurt(damageSources().source(DamageTypes.WITHER_SKULL, this, owner), 8.0F)
                : hit.getEntity().hurt(damageSources().magic(), 5.0F);
        // The effect always lasts 200 ticks here, while Minecraft scales it by difficulty (none on
        // easy, 10 seconds on normal, 40 on hard) and heals the owner 5 when the skull kills.
        if (hurt && hit.getEntity() instanceof LivingEntity living && living.isAlive()) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), this);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        level().explode(this, getX(), getY(), getZ(), 1.0F, Level.ExplosionInteraction.MOB);
    }
}
