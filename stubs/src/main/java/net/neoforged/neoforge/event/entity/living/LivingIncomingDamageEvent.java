// Stand-in for net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingIncomingDamageEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final DamageSource source;
    private float amount;
    private int invulnerabilityTicks = 20;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public DamageSource getSource() { return source; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public int getInvulnerabilityTicks() { return invulnerabilityTicks; }
    public void setInvulnerabilityTicks(int ticks) { this.invulnerabilityTicks = ticks; }
}
