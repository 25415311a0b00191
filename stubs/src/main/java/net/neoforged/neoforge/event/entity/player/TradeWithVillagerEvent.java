// Stand-in for net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

public class TradeWithVillagerEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final MerchantOffer offer;

    /**
     * The villager argument is ignored in this stub, while NeoForge keeps it for
     * getAbstractVillager.
     */
    public TradeWithVillagerEvent(Player player, MerchantOffer offer, Entity villager) {
        super(player);
        this.offer = offer;
    }

    public MerchantOffer getMerchantOffer() { return offer; }
}
