// Stand-in for net.minecraft.world.item.SmithingTemplateItem, written from the mod's calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SmithingTemplateItem extends net.minecraft.world.item.Item {
    /**
     * All text and icon arguments are ignored, unlike the game's tooltip.
     */
    public SmithingTemplateItem(Component appliesTo, Component ingredients, Component upgradeDescription, Component baseSlotDescription,
            Component additionsSlotDescription, List<ResourceLocation> baseSlotEmptyIcons, List<ResourceLocation> additionalSlotEmptyIcons) {
        super(new Item.Properties());
    }
}
