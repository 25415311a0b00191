/*
 * Registers the mod's items under the unknownhorrors namespace through one NeoForge deferred
 * register, giving each item a holder field that other code reads. Each entry pairs a registry
 * name with a supplier, and the suppliers run only during registration. As a result, the tier,
 * armor material and item classes they reference are first touched then, not when this class
 * loads. The private helpers at the bottom build shared Item.Properties: a fire-resistant RARE
 * base, plus durability taken either from the Starlight tier for weapons and tools or from the
 * armor type for armor. A holder's get() only works after the register has been attached to the
 * mod event bus and registration has run.
 */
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

/**
 * Holds only static registrations; the private constructor keeps it from being instantiated.
 */
final class ModItems {
    private ModItems() {}

    /**
     * Each register call below adds an entry whose id is unknownhorrors:<name>, and registering
     * the same name twice on this register fails.
     */
    static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("unknownhorrors");

    /**
     * Stack size is 1 and there is no durability. Built on plain properties, so unlike the
     * Starlight items it is neither fire resistant nor given a rarity colour.
     */
    static final DeferredHolder<Item, OblivionCharmItem> CHARM_OF_OBLIVION =
            ITEMS.register("charm_of_oblivion", () -> new OblivionCharmItem(new Item.Properties().stacksTo(1)));
    /**
     * Crafting material on the fire-resistant RARE base; 64 is set explicitly although it equals
     * the usual maximum stack.
     */
    static final DeferredHolder<Item, Item> STARLIGHT_INGOT =
            ITEMS.register("starlight_ingot", () -> new Item(baseStarlightProps().stacksTo(64)));
    /**
     * The method reference defers building the template, and its translatable components, until
     * registration runs.
     */
    static final DeferredHolder<Item, SmithingTemplateItem> WINGS_UPGRADE_SMITHING_TEMPLATE =
            ITEMS.register("wings_upgrade_smithing_template", ModItems::createWingsUpgradeTemplate);
    /**
     * 768 is the wings' maximum damage. Setting durability already limits the stack to one, so
     * stacksTo(1) here only restates that.
     */
    static final DeferredHolder<Item, WitheringWingsItem> WITHERING_WINGS =
            ITEMS.register("withering_wings", () -> new WitheringWingsItem(baseStarlightProps().stacksTo(1).durability(768)));
    /**
     * The accessories from here down share one shape: single stack, RARE or EPIC rarity, and
     * fireResistant only on some entries. A dropped accessory survives fire or lava only where
     * that flag is present.
     */
    static final DeferredHolder<Item, AccessoryItem> WITCHS_BREW =
            ITEMS.register("witchs_brew", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> VINDICATORS_JEWEL =
            ITEMS.register("vindicators_jewel", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> PILLAGED_EMERALD =
            ITEMS.register("pillaged_emerald", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> RAVAGERS_HORN =
            ITEMS.register("ravagers_horn", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> ILLUSIONERS_GLYPH =
            ITEMS.register("illusioners_glyph", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> ILLAGER_CROWN =
            ITEMS.register("illager_crown", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> SKELETON_HAND =
            ITEMS.register("skeleton_hand", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> STRAY_BOW =
            ITEMS.register("stray_bow", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> BOGGED_SKULL =
            ITEMS.register("bogged_skull", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> ZOMBIE_BRAIN =
            ITEMS.register("zombie_brain", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> HUSK_HEAD =
            ITEMS.register("husk_head", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> DROWNED_ALGAE =
            ITEMS.register("drowned_algae", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> SPIDER_FANG =
            ITEMS.register("spider_fang", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> CAVE_SPIDERS_SILK =
            ITEMS.register("cave_spiders_silk", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> CREEPER_FUSE =
            ITEMS.register("creeper_fuse", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> OVERWORLDIAN_CHIMERA =
            ITEMS.register("overworldian_chimera", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> PHANTOM_WING =
            ITEMS.register("phantom_wing", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> SLIME_CORE =
            ITEMS.register("slime_core", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> ENDERMAN_ARM =
            ITEMS.register("enderman_arm", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> LIQUID_MAGMA =
            ITEMS.register("liquid_magma", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> WITHERED_RIB =
            ITEMS.register("withered_rib", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> BLAZE_ASH =
            ITEMS.register("blaze_ash", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> GHAST_TENTACLE =
            ITEMS.register("ghast_tentacle", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> STRIDER_SKIN =
            ITEMS.register("strider_skin", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> AMALGAMATION =
            ITEMS.register("amalgamation", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> PIGLIN_BRUTE_AXE =
            ITEMS.register("piglin_brute_axe", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> PIGLIN_EAR =
            ITEMS.register("piglin_ear", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> HOGLIN_LEATHER =
            ITEMS.register("hoglin_leather", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> ZOGLIN_TUSK =
            ITEMS.register("zoglin_tusk", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> GILDED_HOOF =
            ITEMS.register("gilded_hoof", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> SHULKER_HEART =
            ITEMS.register("shulker_heart", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> DRAGON_SCALE =
            ITEMS.register("dragon_scale", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> BEACON_ACCESSORY =
            ITEMS.register("beacon_accessory", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    static final DeferredHolder<Item, AccessoryItem> IRON_GOLEM_ROSE =
            ITEMS.register("iron_golem_rose", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    static final DeferredHolder<Item, AccessoryItem> ELDER_GUARDIAN_SPIKE =
            ITEMS.register("elder_guardian_spike", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> WARDEN_TENDRIL =
            ITEMS.register("warden_tendril", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> GUARDIAN_EYE =
            ITEMS.register("guardian_eye", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> BOTTLED_WIND =
            ITEMS.register("bottled_wind", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, AccessoryItem> SLAYERS_CLOAK =
            ITEMS.register("slayers_cloak", () -> new AccessoryItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    // Armor — fire resistant through the base Starlight properties.
    static final DeferredHolder<Item, ArmorItem> STARLIGHT_HELMET =
            ITEMS.register("starlight_helmet",
                    () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET)));
    /**
     * Each armor piece passes its own type to armorProps, so durability differs per slot although
     * all four share the STARLIGHT material; the chestplate gets 16 × 40 = 640.
     */
    static final DeferredHolder<Item, ArmorItem> STARLIGHT_CHESTPLATE =
            ITEMS.register("starlight_chestplate",
                    () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE)));
    /**
     * Leggings get 15 × 40 = 600 durability.
     */
    static final DeferredHolder<Item, ArmorItem> STARLIGHT_LEGGINGS =
            ITEMS.register("starlight_leggings",
                    () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS)));
    /**
     * Boots get 13 × 40 = 520, against 11 × 40 = 440 for the helmet above.
     */
    static final DeferredHolder<Item, ArmorItem> STARLIGHT_BOOTS =
            ITEMS.register("starlight_boots",
                    () -> new ArmorItem(ModArmorMaterials.STARLIGHT, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS)));

    // Vanilla-mechanics weapons and tools on the Starlight tier.
    static final DeferredHolder<Item, SwordItem> STARLIGHT_SWORD =
            ITEMS.register("starlight_sword",
                    () -> new SwordItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4f, -2.2f))));
    /**
     * createAttributes adds the tier's attack damage bonus to the 7f given here and applies -3f to
     * the player's base attack speed of 4.0. The axe therefore swings once per second, while the
     * sword above, at -2.2f, gets 1.8.
     */
    static final DeferredHolder<Item, AxeItem> STARLIGHT_AXE =
            ITEMS.register("starlight_axe",
                    () -> new AxeItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(AxeItem.createAttributes(StarlightTier.INSTANCE, 7f, -3f))));
    /**
     * Pickaxe, shovel and hoe use toolProps instead of weaponProps; both helpers currently give
     * durability equal to the tier's uses.
     */
    static final DeferredHolder<Item, PickaxeItem> STARLIGHT_PICKAXE =
            ITEMS.register("starlight_pickaxe",
                    () -> new PickaxeItem(StarlightTier.INSTANCE,
                            toolProps().attributes(PickaxeItem.createAttributes(StarlightTier.INSTANCE, 1, -2.6f))));
    /**
     * 1.5f damage plus the tier bonus, and -3f speed giving one swing per second like the axe.
     */
    static final DeferredHolder<Item, ShovelItem> STARLIGHT_SHOVEL =
            ITEMS.register("starlight_shovel",
                    () -> new ShovelItem(StarlightTier.INSTANCE,
                            toolProps().attributes(ShovelItem.createAttributes(StarlightTier.INSTANCE, 1.5f, -3f))));
    /**
     * The negative damage offsets the tier bonus, and the +0.5f speed raises the attack speed to
     * 4.5 per second.
     */
    static final DeferredHolder<Item, HoeItem> STARLIGHT_HOE =
            ITEMS.register("starlight_hoe",
                    () -> new HoeItem(StarlightTier.INSTANCE,
                            toolProps().attributes(HoeItem.createAttributes(StarlightTier.INSTANCE, -2f, 0.5f))));

    // Fantasy-move weapons on the Starlight tier. Fast = dagger; Medium = longsword / spear / katanas;
    // Strong = greatsword. Quarterstaff and Knuckles use their own item classes.
    static final DeferredHolder<Item, SwordItem> STARLIGHT_DAGGER =
            ITEMS.register("starlight_dagger",
                    () -> new SwordItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 2f, 0.8f))));
    /**
     * Longsword sits between sword and greatsword: 4.5f damage at 4.0 - 2.4 = 1.6 swings per
     * second.
     */
    static final DeferredHolder<Item, SwordItem> STARLIGHT_LONGSWORD =
            ITEMS.register("starlight_longsword",
                    () -> new SwordItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.5f, -2.4f))));
    /**
     * Heaviest hit of the set, 6.5f plus the tier bonus, at 4.0 - 3.0 = one swing per second.
     */
    static final DeferredHolder<Item, SwordItem> STARLIGHT_GREATSWORD =
            ITEMS.register("starlight_greatsword",
                    () -> new SwordItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 6.5f, -3.0f))));
    /**
     * Same damage as the sword but slower, at 4.0 - 2.8 = 1.2 swings per second.
     */
    static final DeferredHolder<Item, SwordItem> STARLIGHT_SPEAR =
            ITEMS.register("starlight_spear",
                    () -> new SwordItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4f, -2.8f))));
    /**
     * The tachi uses the sword's exact numbers (4.0f, -2.2f). The uchigatana below keeps that
     * damage but swings faster, at 2.0 per second.
     */
    static final DeferredHolder<Item, SwordItem> STARLIGHT_TACHI =
            ITEMS.register("starlight_tachi",
                    () -> new SwordItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.0f, -2.2f))));
    static final DeferredHolder<Item, SwordItem> STARLIGHT_UCHIGATANA =
            ITEMS.register("starlight_uchigatana",
                    () -> new SwordItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 4.0f, -2.0f))));
    /**
     * The quarterstaff builds its attributes with SwordItem.createAttributes, so its damage and
     * speed follow sword rules: 3f damage at 4.0 - 1.9 = 2.1 swings per second.
     */
    static final DeferredHolder<Item, QuarterstaffItem> STARLIGHT_QUARTERSTAFF =
            ITEMS.register("starlight_quarterstaff",
                    () -> new QuarterstaffItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 3f, -1.9f))));
    /**
     * The positive speed 2.4f gives 6.4 swings per second, the fastest here, against 1f damage
     * plus the tier bonus; the dagger at 0.8f gives 4.8.
     */
    static final DeferredHolder<Item, KnucklesItem> STARLIGHT_KNUCKLES =
            ITEMS.register("starlight_knuckles",
                    () -> new KnucklesItem(StarlightTier.INSTANCE,
                            weaponProps().attributes(SwordItem.createAttributes(StarlightTier.INSTANCE, 1f, 2.4f))));

    // Star materials.
    static final DeferredHolder<Item, Item> FALLEN_STAR =
            ITEMS.register("fallen_star", () -> new Item(baseStarlightProps().stacksTo(64)));
    /**
     * Like fallen_star above, a 64-stack material on the fire-resistant RARE base.
     */
    static final DeferredHolder<Item, Item> STAR_FRAGMENT =
            ITEMS.register("star_fragment", () -> new Item(baseStarlightProps().stacksTo(64)));
    /**
     * Relics use plain properties with EPIC rarity and single stacking; unlike the star materials,
     * they are not fire resistant.
     */
    static final DeferredHolder<Item, Item> WITHER_RELIC =
            ITEMS.register("wither_relic", () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    static final DeferredHolder<Item, Item> DRAGON_RELIC =
            ITEMS.register("dragon_relic", () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Builds the smithing-table template from seven arguments: three tooltip lines, two slot hover
     * descriptions, and the ghost-icon lists shown in the empty base and addition slots.
     */
    private static SmithingTemplateItem createWingsUpgradeTemplate() {
        // The applies-to and ingredients lines are blue, the upgrade name is gray, and the slot
        // descriptions keep default styling. A key missing from the language files shows as raw
        // key text. The vanilla chestplate and ingot outlines mark which slot takes which input.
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
     * Fire resistance keeps the dropped item entity from burning in fire or lava, and RARE sets
     * the name colour. Each call returns a new Properties, so callers chain further settings
     * without affecting one another.
     */
    private static Item.Properties baseStarlightProps() {
        return new Item.Properties().fireResistant().rarity(Rarity.RARE);
    }

    /**
     * Weapons take durability straight from the tier's use count, so changing the tier changes the
     * durability of every weapon built with this helper.
     */
    private static Item.Properties weaponProps() {
        return baseStarlightProps().durability(StarlightTier.INSTANCE.getUses());
    }

    /**
     * Same durability rule as weaponProps, but kept separate: changes here affect only the
     * pickaxe, shovel and hoe.
     */
    private static Item.Properties toolProps() {
        return baseStarlightProps().durability(StarlightTier.INSTANCE.getUses());
    }

    /**
     * Armor durability comes from the ArmorItem type, as the armor material holds none; without
     * it the armor would never wear.
     */
    private static Item.Properties armorProps(ArmorItem.Type type) {
        // The type multiplies its own base value by 40, so changing 40 scales all four pieces
        // proportionally.
        return baseStarlightProps().durability(type.getDurability(40));
    }

}
