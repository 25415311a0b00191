/*
 * Defines a sword-type item whose only change from SwordItem is two fixed tooltip lines; the tier
 * and properties pass straight to SwordItem.
 */
package com.dravevel.unknownhorrors;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;

final class QuarterstaffItem extends SwordItem {
    QuarterstaffItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The throw this line describes is done by the combat handler for stacks in the
        // quarterstaff tag, not by this class.
        tooltipComponents.add(Component.literal("Third hit throws the staff in a returning arc.").withStyle(ChatFormatting.GOLD));
        tooltipComponents.add(Component.literal("Balanced for Epic Fight combo pressure.").withStyle(ChatFormatting.DARK_AQUA));
    }
}
