// Stand-in for net.minecraft.world.item.TieredItem, written from the mod's calls.
package net.minecraft.world.item;

public class TieredItem extends net.minecraft.world.item.Item {
    /**
     * Keeps set durability; the real class always applies tier uses.
     */
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.hasDurability() ? properties : properties.durability(tier.getUses()));
    }
}
