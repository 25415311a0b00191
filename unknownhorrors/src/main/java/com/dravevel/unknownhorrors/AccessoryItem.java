/*
 * Curios accessory item that allows equipping by use only into the slot whose identifier is
 * "accessory".
 */
package com.dravevel.unknownhorrors;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

final class AccessoryItem extends Item implements ICurioItem {
    AccessoryItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Any other slot identifier returns false, so using the item never auto-equips it elsewhere.
     */
    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return "accessory".equals(slotContext.identifier());
    }
}
