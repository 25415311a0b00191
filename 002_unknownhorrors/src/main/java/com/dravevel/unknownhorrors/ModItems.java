package com.dravevel.unknownhorrors;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.SwordItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

final class ModItems {
    /**
     * All entries register under the unknownhorrors namespace; suppliers run only when the
     * register fires, so the helpers and StarlightTier are read then, not at class load.
     */
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("unknownhorrors");

    /**
     * The charm stacks to one and takes none of the starlight properties, so it is neither fire
     * resistant nor rare.
     */
    static final DeferredHolder<Item, OblivionCharmItem> CHARM_OF_OBLIVION = ITEMS.register(
        "charm_of_oblivion",
        () -> new OblivionCharmItem(new Item.Properties().stacksTo(1))
    );

    static final DeferredHolder<Item, Item> STARLIGHT_INGOT = ITEMS.register(
        "starlight_ingot",
        () -> new Item(baseStarlightProps().stacksTo(64))
    );

    static final DeferredHolder<Item, SmithingTemplateItem> WINGS_UPGRADE_SMITHING_TEMPLATE = ITEMS.register(
        "wings_upgrade_smithing_template",
        ModItems::createWingsUpgradeTemplate
    );

    static final DeferredHolder<Item, WitheringWingsItem> WITHERING_WINGS = ITEMS.register(
        "withering_wings",
        () -> new WitheringWingsItem(baseStarlightProps().stacksTo(1).durability(768))
    );

    static final DeferredHolder<Item, ArmorItem> STARLIGHT_HELMET = ITEMS.register(
        "starlight_helmet",
        () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.HELMET, armorProps())
    );

    static final DeferredHolder<Item, ArmorItem> STARLIGHT_CHESTPLATE = ITEMS.register(
        "starlight_chestplate",
        () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.CHESTPLATE, armorProps())
    );

    static final DeferredHolder<Item, ArmorItem> STARLIGHT_LEGGINGS = ITEMS.register(
        "starlight_leggings",
        () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.LEGGINGS, armorProps())
    );

    static final DeferredHolder<Item, ArmorItem> STARLIGHT_BOOTS = ITEMS.register(
        "starlight_boots",
        () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.BOOTS, armorProps())
    );

    static final DeferredHolder<Item, SwordItem> STARLIGHT_SWORD = ITEMS.register(
        "starlight_sword",
        () -> new SwordItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.0F, -2.2F))
        )
    );

    static final DeferredHolder<Item, AxeItem> STARLIGHT_AXE = ITEMS.register(
        "starlight_axe",
        () -> new AxeItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(AxeItem.createAttributes(StarlightTier.INSTANCE, 7.0F, -3.0F))
        )
    );

    static final DeferredHolder<Item, PickaxeItem> STARLIGHT_PICKAXE = ITEMS.register(
        "starlight_pickaxe",
        () -> new PickaxeItem(
            StarlightTier.INSTANCE,
            toolProps().attributes(PickaxeItem.createAttributes(StarlightTier.INSTANCE, 1.0F, -2.6F))
        )
    );

    static final DeferredHolder<Item, ShovelItem> STARLIGHT_SHOVEL = ITEMS.register(
        "starlight_shovel",
        () -> new ShovelItem(
            StarlightTier.INSTANCE,
            toolProps().attributes(ShovelItem.createAttributes(StarlightTier.INSTANCE, 1.5F, -3.0F))
        )
    );

    static final DeferredHolder<Item, HoeItem> STARLIGHT_HOE = ITEMS.register(
        "starlight_hoe",
        () -> new HoeItem(
            StarlightTier.INSTANCE,
            toolProps().attributes(HoeItem.createAttributes(StarlightTier.INSTANCE, -2.0F, 0.5F))
        )
    );

    static final DeferredHolder<Item, SwordItem> STARLIGHT_DAGGER = ITEMS.register(
        "starlight_dagger",
        () -> new SwordItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 2.0F, 0.8F))
        )
    );

    static final DeferredHolder<Item, SwordItem> STARLIGHT_LONGSWORD = ITEMS.register(
        "starlight_longsword",
        () -> new SwordItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.5F, -2.4F))
        )
    );

    static final DeferredHolder<Item, SwordItem> STARLIGHT_GREATSWORD = ITEMS.register(
        "starlight_greatsword",
        () -> new SwordItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 6.5F, -3.0F))
        )
    );

    static final DeferredHolder<Item, SwordItem> STARLIGHT_SPEAR = ITEMS.register(
        "starlight_spear",
        () -> new SwordItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.0F, -2.8F))
        )
    );

    static final DeferredHolder<Item, SwordItem> STARLIGHT_TACHI = ITEMS.register(
        "starlight_tachi",
        () -> new SwordItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.0F, -2.2F))
        )
    );

    static final DeferredHolder<Item, SwordItem> STARLIGHT_UCHIGATANA = ITEMS.register(
        "starlight_uchigatana",
        () -> new SwordItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.0F, -2.0F))
        )
    );

    static final DeferredHolder<Item, QuarterstaffItem> STARLIGHT_QUARTERSTAFF = ITEMS.register(
        "starlight_quarterstaff",
        () -> new QuarterstaffItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 3.0F, -1.9F))
        )
    );

    static final DeferredHolder<Item, KnucklesItem> STARLIGHT_KNUCKLES = ITEMS.register(
        "starlight_knuckles",
        () -> new KnucklesItem(
            StarlightTier.INSTANCE,
            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 1.0F, 2.4F))
        )
    );

    static final DeferredHolder<Item, Item> FALLEN_STAR = ITEMS.register(
        "fallen_star",
        () -> new Item(baseStarlightProps().stacksTo(64))
    );

    static final DeferredHolder<Item, Item> STAR_FRAGMENT = ITEMS.register(
        "star_fragment",
        () -> new Item(baseStarlightProps().stacksTo(64))
    );

    static final DeferredHolder<Item, Item> WITHER_RELIC = ITEMS.register(
        "wither_relic",
        () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))
    );

    static final DeferredHolder<Item, Item> DRAGON_RELIC = ITEMS.register(
        "dragon_relic",
        () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))
    );

    private ModItems() {
    }

    /**
     * Slot icons use vanilla textures: an empty chestplate outline for the base slot and an empty
     * ingot outline for the addition slot. The translation keys must exist in the language files
     * or raw keys will be shown.
     */
    private static SmithingTemplateItem createWingsUpgradeTemplate() {
        return new SmithingTemplateItem(
            Component.translatable("item.unknownhorrors.wings_upgrade_smithing_template.applies_to").withStyle(ChatFormatting.BLUE),
            Component.translatable("item.unknownhorrors.wings_upgrade_smithing_template.ingredients").withStyle(ChatFormatting.BLUE),
            Component.translatable("upgrade.unknownhorrors.wings_upgrade").withStyle(ChatFormatting.GRAY),
            Component.translatable("item.unknownhorrors.wings_upgrade_smithing_template.base_slot_description"),
            Component.translatable("item.unknownhorrors.wings_upgrade_smithing_template.additions_slot_description"),
            List.of(ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate")),
            List.of(ResourceLocation.withDefaultNamespace("item/empty_slot_ingot"))
        );
    }

    /**
     * Shared base for every starlight item: fire resistant and rare. Each call returns a new
     * Properties, so chained settings on one item never leak into another.
     */
    private static Item.Properties baseStarlightProps() {
        return new Item.Properties().fireResistant().rarity(Rarity.RARE);
    }

    /**
     * Weapons and tools take their durability from the tier's use count, keeping it in step with
     * StarlightTier; armor leaves durability to the armor material.
     */
    private static Item.Properties weaponProps() {
        return baseStarlightProps().durability(StarlightTier.INSTANCE.getUses());
    }

    private static Item.Properties toolProps() {
        return baseStarlightProps().durability(StarlightTier.INSTANCE.getUses());
    }

    private static Item.Properties armorProps() {
        return baseStarlightProps();
    }
}
