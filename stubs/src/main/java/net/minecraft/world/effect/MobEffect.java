// Stand-in for net.minecraft.world.effect.MobEffect, written from the mod's calls.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Tick behavior comes from a callback set through ticking or instant, where Minecraft subclasses
 * MobEffect and overrides its tick methods.
 */
public class MobEffect {
    public interface TickAction { void apply(LivingEntity entity, int amplifier); }
    private record Mod(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {}

    private final MobEffectCategory category;
    private final List<Mod> modifiers = new ArrayList<>();
    private TickAction action;
    private int interval;
    private boolean instant;

    /**
     * The color is dropped here, unlike Minecraft's MobEffect, which keeps it for getColor.
     */
    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public MobEffectCategory getCategory() { return category; }
    public boolean isInstantenous() { return instant; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        modifiers.add(new Mod(attribute, id, amount, operation));
        return this;
    }

    public MobEffect ticking(int interval, TickAction action) {
        this.interval = interval;
        this.action = action;
        return this;
    }

    public MobEffect instant(TickAction action) {
        this.instant = true;
        this.interval = 1;
        this.action = action;
        return this;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        if (action == null) return false;
        int every = interval >> amplifier;
        return every <= 0 || duration % every == 0;
    }

    public void applyEffectTick(LivingEntity entity, int amplifier) {
        if (action != null) action.apply(entity, amplifier);
    }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Mod mod : modifiers) {
            AttributeInstance instance = entity.getAttribute(mod.attribute());
            if (instance != null) {
                instance.removeModifier(mod.id());
                instance.addTransientModifier(new AttributeModifier(mod.id(), mod.amount() * (amplifier + 1), mod.operation()));
            }
        }
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        for (Mod mod : modifiers) {
            AttributeInstance instance = entity.getAttribute(mod.attribute());
            if (instance != null) instance.removeModifier(mod.id());
        }
    }
}
