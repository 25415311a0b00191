// Stand-in for top.theillusivec4.curios.api.type.capability.ICurioItem, written from the mod's calls.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    default void curioTick(SlotContext slotContext, ItemStack stack) { }
    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) { }
    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) { }
    default boolean canEquip(SlotContext slotContext, ItemStack stack) { return true; }
    default boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) { return false; }

    default ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        return new ICurio.SoundInfo(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.armor.equip_generic")), 1.0F, 1.0F);
    }
}
