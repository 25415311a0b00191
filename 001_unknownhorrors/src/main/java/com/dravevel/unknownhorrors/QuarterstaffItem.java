package com.dravevel.unknownhorrors;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

/**
 * Sword behaviour with the given tier; the combo attacks come from the QUARTERSTAFFS tag in
 * StarlightCombatHandler.
 */
final class QuarterstaffItem extends SwordItem {
    QuarterstaffItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
