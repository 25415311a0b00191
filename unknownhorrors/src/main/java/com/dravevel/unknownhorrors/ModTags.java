/*
 * Creates the item tag keys the mod's code tests items against. A TagKey is only an id, so which
 * items match is settled by the loaded tag data, and a tag with no data file matches no item.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Item tags of the mod; their members are listed in data/unknownhorrors/tags/item.
 */
final class ModTags {
    static final TagKey<Item> QUARTERSTAFFS = itemTag("quarterstaffs");
    static final TagKey<Item> KNUCKLES = itemTag("knuckles");
    static final TagKey<Item> STARLIGHT_WEAPONS = itemTag("starlight_weapons");

    private ModTags() {}

    /**
     * Joins MOD_ID with the given path in the item registry, so "knuckles" becomes
     * MOD_ID:knuckles; the tag file must use the same path as its name.
     */
    private static TagKey<Item> itemTag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(UnknownHorrorsMod.MOD_ID, path));
    }
}
