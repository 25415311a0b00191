// Stand-in for net.minecraft.world.item.SwordItem, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public class SwordItem extends net.minecraft.world.item.TieredItem {
    /**
     * No tool component is added, unlike the game's sword.
     */
    public SwordItem(Tier tier, Item.Properties properties) { super(tier, properties); }

    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.of(tier, attackDamage, attackSpeed);
    }
}
