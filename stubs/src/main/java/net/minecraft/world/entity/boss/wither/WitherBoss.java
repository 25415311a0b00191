// Stand-in for net.minecraft.world.entity.boss.wither.WitherBoss, written from the mod's calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster {
    private final int[] alternativeTargets = new int[3];

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public void setAlternativeTarget(int head, int entityId) {
        alternativeTargets[head] = entityId;
    }

    public boolean isPowered() {
        return getHealth() <= getMaxHealth() / 2.0F;
    }

    /** As in the game: harm caused by an undead mob, the wither itself included, does not touch it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game, arrows still hurt it once it is powered.
        return !isUndead(source.getEntity()) && super.hurt(source, amount);
    }

    /** As in the game: the wither can't be given the Wither effect. */
    @Override
    public boolean canBeAffected(MobEffectInstance instance) {
        return instance.getEffect() != MobEffects.WITHER && super.canBeAffected(instance);
    }

    private static boolean isUndead(Entity entity) {
        return entity instanceof WitherBoss || entity instanceof Zombie || entity instanceof AbstractSkeleton
                || entity instanceof Phantom || entity instanceof Zoglin;
    }

    @Override
    protected double getGravity() {
        return 0.0;
    }
}
