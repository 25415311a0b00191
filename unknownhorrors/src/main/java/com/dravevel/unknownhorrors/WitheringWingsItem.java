package com.dravevel.unknownhorrors;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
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

final class WitheringWingsItem extends Item implements ICurioItem {
    /**
     * 210 ticks at the standard 20 ticks per second is 10.5 seconds, the figure the tooltip
     * states; the value is passed through AdvancedAccessoryHandler before use.
     */
    static final int MAX_FLIGHT_TICKS = 210;
    private static final String FLIGHT_TICKS_KEY = "unknownhorrors_withering_wings_ticks";

    WitheringWingsItem(Properties properties) {
        super(properties);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player) || player.isCreative() || player.isSpectator()) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // An absent key means the wings were just equipped, so the first tick starts from a full
        // budget; a spent counter stays at 0 until solid footing refills it.
        int remainingTicks = data.getInt(FLIGHT_TICKS_KEY);
        int maxTicks = AdvancedAccessoryHandler.adjustWingFlightTicks(player, MAX_FLIGHT_TICKS);
        if (!data.contains(FLIGHT_TICKS_KEY)) {
            remainingTicks = maxTicks;
        }

        // Flight is granted again on every tick while budget remains, so a player who lands and
        // takes off again gets a fresh budget.
        if (remainingTicks > 0 && !player.getAbilities().mayfly) {
            player.getAbilities().mayfly = true;
            player.onUpdateAbilities();
        }

        // Resetting fall distance each tick means no fall damage accumulates while the item is
        // worn, even when flight was cut off in midair.
        player.fallDistance = 0.0F;

        // Flight time is restored on any solid footing; otherwise it drains while flying
        if (player.onGround() || player.isInWater() || player.onClimbable()) {
            remainingTicks = maxTicks;
        } else if (player.getAbilities().flying) {
            // Clamped at zero so the counter never goes negative; reaching zero drops the player
            // out of flight and removes the ability until solid footing refills the budget.
            remainingTicks = Math.max(0, remainingTicks - 1);
            if (remainingTicks == 0) {
                player.getAbilities().flying = false;
                player.getAbilities().mayfly = false;
                player.onUpdateAbilities();
            }
        } else {
            // Short hidden slow falling is refreshed every tick while airborne and not flying, so
            // it lapses within 10 ticks of unequipping.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false, false));
        }

        // Written back every tick, so ground, water and climbable resets persist across ticks and
        // saves.
        data.putInt(FLIGHT_TICKS_KEY, remainingTicks);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Creative and spectator players keep their own flight, so their abilities are not
        // touched.
        if (!(slotContext.entity() instanceof ServerPlayer player) || player.isCreative() || player.isSpectator()) {
            return;
        }

        player.getPersistentData().remove(FLIGHT_TICKS_KEY);
        player.getAbilities().flying = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
    }

    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        return "wings".equals(slotContext.identifier()) || "back".equals(slotContext.identifier())
                || "accessory".equals(slotContext.identifier());
    }

    @Override
    public ICurio.SoundInfo getEquipSound(SlotContext slotContext, ItemStack stack) {
        return ICurioItem.super.getEquipSound(slotContext, stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag tooltipFlag) {
        tooltip.add(Component.literal("Creative flight for 10.5 seconds before needing to reset.")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Negates fall damage and cushions descent.")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /**
     * Strips flight granted by the item when it is no longer present; the abilities packet is only
     * sent for server players.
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
