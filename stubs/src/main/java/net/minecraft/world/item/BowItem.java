// Stand-in for net.minecraft.world.item.BowItem, written from the mod's calls.
package net.minecraft.world.item;

public class BowItem extends net.minecraft.world.item.Item {
    public BowItem(Item.Properties properties) { super(properties); }
}
