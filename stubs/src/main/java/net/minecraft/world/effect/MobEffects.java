// Stand-in for net.minecraft.world.effect.MobEffects, written from the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Wraps each effect with Holder.direct instead of registering it, so no effect here has a registry
 * key as it does in the game. Haste and absorption here also lack the attack speed and maximum
 * absorption modifiers that the game gives them.
 */
public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register(new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SPEED = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043));
    public static final Holder<MobEffect> DAMAGE_BOOST = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> HARM = register(new MobEffect(MobEffectCategory.HARMFUL, 0xA9656A)
            .instant((e, amp) -> e.hurt(e.damageSources().magic(), (float) (6 << amp))));
    public static final Holder<MobEffect> JUMP = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84));
    public static final Holder<MobEffect> CONFUSION = register(new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    /**
     * The tick interval stays fixed whatever the amplifier. The game shifts it right by the
     * amplifier for regeneration, poison and wither, so regeneration's 50 becomes 25 at level II.
     */
    public static final Holder<MobEffect> REGENERATION = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB)
            .ticking(50, (e, amp) -> { if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F); }));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> INVISIBILITY = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> WEAKNESS = register(new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register(new MobEffect(MobEffectCategory.HARMFUL, 0x87A363)
            .ticking(25, (e, amp) -> { if (e.getHealth() > 1.0F) e.hurt(e.damageSources().magic(), 1.0F); }));
    public static final Holder<MobEffect> WITHER = register(new MobEffect(MobEffectCategory.HARMFUL, 0x736156)
            .ticking(40, (e, amp) -> e.hurt(e.damageSources().wither(), 1.0F)));
    public static final Holder<MobEffect> ABSORPTION = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5));
    public static final Holder<MobEffect> GLOWING = register(new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LEVITATION = register(new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final Holder<MobEffect> SLOW_FALLING = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register(new MobEffect(MobEffectCategory.BENEFICIAL, 0x44FF44));
    public static final Holder<MobEffect> DARKNESS = register(new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static Holder<MobEffect> register(MobEffect effect) {
        return Holder.direct(effect);
    }
}
