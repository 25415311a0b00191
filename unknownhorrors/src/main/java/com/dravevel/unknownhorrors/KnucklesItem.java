/*
 * Sword item that passes its tier and properties straight to SwordItem and adds no behavior of its
 * own.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

final class KnucklesItem extends SwordItem {
    KnucklesItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
