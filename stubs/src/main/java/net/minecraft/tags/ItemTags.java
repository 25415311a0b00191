// Stand-in for net.minecraft.tags.ItemTags, written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Only PIGLIN_LOVED is defined here, unlike Minecraft's ItemTags.
 */
public class ItemTags {
    public static final TagKey<Item> PIGLIN_LOVED = create("piglin_loved");

    private static TagKey<Item> create(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)); }
}
