package com.dravevel.unknownhorrors;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The Starlight tool tier. Its damage bonus is above 2, so the hoe's -2 leaves part of it, and
 * its enchantability matches the Starlight armour material.
 */
final class StarlightTier implements Tier {
    /**
     * This is the only instance, since the constructor is private.
     */
    static final StarlightTier INSTANCE = new StarlightTier();

    private StarlightTier() {}

    @Override
    public int getUses() {
        return 2500;
    }

    @Override
    public float getSpeed() {
        return 10.0F;
    }

    /**
     * Example: with the hoe's -2 this leaves a bonus of 2.5.
     */
    @Override
    public float getAttackDamageBonus() {
        return 4.5F;
    }

    @Override
    public int getEnchantmentValue() {
        return 18;
    }

    @Override
    public Ingredient getRepairIngredient() {
        // Starlight ingots repair Starlight tools in an anvil.
        return Ingredient.of(ModItems.STARLIGHT_INGOT.get());
    }
}
