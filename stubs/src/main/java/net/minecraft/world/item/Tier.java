// Stand-in for net.minecraft.world.item.Tier, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface Tier {
    int getUses();
    float getSpeed();
    float getAttackDamageBonus();
    int getEnchantmentValue();
    Ingredient getRepairIngredient();
}
