/*
 * Gives the charm a right-click that hands control to OblivionModeHandler.beginActivation on the
 * server and reports the outcome through the returned InteractionResultHolder.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Using the charm on the server starts the activation sequence; the sequence takes the charm
 * from the hand itself.
 */
final class OblivionCharmItem extends Item {
    OblivionCharmItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only a ServerPlayer reaches beginActivation, so a client never starts the sequence; the
        // pattern variable is bound only when the instanceof check passes.
        if (player instanceof ServerPlayer serverPlayer && OblivionModeHandler.beginActivation(serverPlayer, hand)) {
            // getItemInHand is read after beginActivation, so the holder carries whatever the hand
            // holds once the sequence has acted on it.
            return InteractionResultHolder.consume(player.getItemInHand(hand));
        }
        // A client always answers success without asking the handler, so it never waits on the
        // server's decision; on the server a refused activation, or a player that is not a
        // ServerPlayer, gives fail.
        return level.isClientSide()
                ? InteractionResultHolder.success(player.getItemInHand(hand))
                : InteractionResultHolder.fail(player.getItemInHand(hand));
    }
}
