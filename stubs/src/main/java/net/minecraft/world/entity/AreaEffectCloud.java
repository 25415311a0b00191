// Stand-in for net.minecraft.world.entity.AreaEffectCloud, written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Applies its effects, every fifth tick after the wait time, to living entities within its radius.
 * It lacks the radius and duration changes that the game's cloud makes each time it affects an
 * entity.
 */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    @Nullable private ParticleOptions particle;
    @Nullable private LivingEntity owner;
    private float radius = 3.0F;
    private float radiusPerTick;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner; }
    @Nullable public LivingEntity getOwner() { return owner; }
    public void setParticle(ParticleOptions particle) { this.particle = particle; }
    @Nullable public ParticleOptions getParticle() { return particle; }
    public void setRadius(float radius) { this.radius = radius; }
    public float getRadius() { return radius; }
    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getDuration() { return duration; }
    public void addEffect(MobEffectInstance effect) { effects.add(effect); }

    @Override
    public float getBbWidth() { return radius * 2.0F; }

    @Override
    public void tick() {
        baseTick();
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        radius += radiusPerTick;
        if (radius < 0.5F) {
            discard();
            return;
        }
        if (tickCount % 5 != 0) return;
        victims.entrySet().removeIf(e -> tickCount >= e.getValue());
        AABB area = getBoundingBox();
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, area, e -> true)) {
            if (victims.containsKey(living) || !living.isAlive()) continue;
            double dx = living.getX() - getX(), dz = living.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            victims.put(living, tickCount + reapplicationDelay);
            for (MobEffectInstance effect : effects) {
                if (effect.getEffect().value().isInstantenous()) {
                    effect.getEffect().value().applyEffectTick(living, effect.getAmplifier());
                } else {
                    // Gives each victim the full stored duration, unlike the game, which gives
                    // each victim a quarter of it.
                    living.addEffect(new MobEffectInstance(effect), this);
                }
            }
        }
    }
}
