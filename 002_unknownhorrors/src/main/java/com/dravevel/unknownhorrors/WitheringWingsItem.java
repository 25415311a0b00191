package com.dravevel.unknownhorrors;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curio wings that grant limited flight, refilled on ground, in water or on a ladder, and slow
 * falling otherwise.
 */
final class WitheringWingsItem extends Item implements ICurioItem {
    /**
     * At 20 ticks per second, 210 ticks gives the 10.5 seconds quoted in the tooltip.
     */
    static final int MAX_FLIGHT_TICKS = 210;
    private static final String FLIGHT_TICKS_KEY = "unknownhorrors_withering_wings_ticks";

    WitheringWingsItem(Properties properties) {
        super(properties);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) {
            return;
        }
        // Creative and spectator players already control their own flight, so their abilities are
        // left untouched.
        if (player.isCreative() || player.isSpectator()) {
            return;
        }

        int remainingTicks = player.getPersistentData().getInt(FLIGHT_TICKS_KEY);
        // A missing key reads as 0, so a fresh or cleared player starts with a full flight budget.
        if (remainingTicks <= 0) {
            remainingTicks = MAX_FLIGHT_TICKS;
        }

        if (!player.getAbilities().mayfly) {
            player.getAbilities().mayfly = true;
            player.onUpdateAbilities();
        }

        // Reset every tick so landing never applies fall damage, even after flight is cut off.
        player.fallDistance = 0.0F;

        if (player.onGround() || player.isInWater() || player.onClimbable()) {
            remainingTicks = MAX_FLIGHT_TICKS;
        } else if (player.getAbilities().flying) {
            remainingTicks = Math.max(0, remainingTicks - 1);
            // At zero both flags are cleared, so the player drops and cannot re-enable flight
            // until touching ground refills the budget.
            if (remainingTicks == 0) {
                player.getAbilities().flying = false;
                player.getAbilities().mayfly = false;
                player.onUpdateAbilities();
            }
        } else {
            // A short, hidden effect reapplied each tick cushions descent while gliding without
            // flying.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false, false));
        }

        player.getPersistentData().putInt(FLIGHT_TICKS_KEY, remainingTicks);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }

        player.getPersistentData().remove(FLIGHT_TICKS_KEY);
        player.getAbilities().flying = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return "wings".equals(slotContext.identifier()) || "back".equals(slotContext.identifier());
    }

    @Override
    public ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        return ICurioItem.super.getEquipSound(slotContext, stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.literal("Creative flight for 10.5 seconds before needing to reset.")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.literal("Negates fall damage and cushions descent.")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /**
     * For players not wearing the wings, strips flight and the counter; only a ServerPlayer has
     * abilities resynced to the client.
     */
    static void clearFlightIfMissing(Player player) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (player.getAbilities().mayfly || player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.getAbilities().mayfly = false;
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.onUpdateAbilities();
            }
        }
        player.getPersistentData().remove(FLIGHT_TICKS_KEY);
    }
}
