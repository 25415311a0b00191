// Stand-in for net.minecraft.world.item.Items, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = reg("air", new Item(p()));
    /**
     * Arrow, fire charge and end crystal use the base Item here, so none of the game's subclass
     * behaviour, such as shooting or placing, is present.
     */
    public static final Item ARROW = reg("arrow", new Item(p()));
    /**
     * Blackstone, planks, stems, obsidian, gold block and similar entries are plain Items rather
     * than BlockItems, so none of them is tied to a block.
     */
    public static final Item BLACKSTONE = reg("blackstone", new Item(p()));
    public static final Item CRIMSON_PLANKS = reg("crimson_planks", new Item(p()));
    public static final Item CRIMSON_STEM = reg("crimson_stem", new Item(p()));
    public static final Item CRYING_OBSIDIAN = reg("crying_obsidian", new Item(p()));
    public static final Item DIAMOND = reg("diamond", new Item(p()));
    public static final Item FIRE_CHARGE = reg("fire_charge", new Item(p()));
    public static final Item GOLD_BLOCK = reg("gold_block", new Item(p()));
    public static final Item GOLD_INGOT = reg("gold_ingot", new Item(p()));
    public static final Item GOLD_NUGGET = reg("gold_nugget", new Item(p()));
    public static final Item IRON_INGOT = reg("iron_ingot", new Item(p()));
    public static final Item OBSIDIAN = reg("obsidian", new Item(p()));
    public static final Item POLISHED_BLACKSTONE = reg("polished_blackstone", new Item(p()));
    public static final Item POLISHED_BLACKSTONE_BRICKS = reg("polished_blackstone_bricks", new Item(p()));
    /**
     * Spider eye has no food properties here, unlike the game's edible item.
     */
    public static final Item SPIDER_EYE = reg("spider_eye", new Item(p()));
    public static final Item STICK = reg("stick", new Item(p()));
    public static final Item WARPED_PLANKS = reg("warped_planks", new Item(p()));
    public static final Item WARPED_STEM = reg("warped_stem", new Item(p()));
    public static final Item ANCIENT_DEBRIS = reg("ancient_debris", new Item(p().fireResistant()));
    public static final Item NETHERITE_SCRAP = reg("netherite_scrap", new Item(p().fireResistant()));
    public static final Item NETHERITE_INGOT = reg("netherite_ingot", new Item(p().fireResistant()));
    public static final Item END_CRYSTAL = reg("end_crystal", new Item(p().rarity(Rarity.RARE)));
    public static final Item NETHER_STAR = reg("nether_star", new Item(p().rarity(Rarity.UNCOMMON)));
    public static final Item TOTEM_OF_UNDYING = reg("totem_of_undying", new Item(p().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * Flint and steel, shield, crossbow and trident keep only durability and rarity; the game
     * gives each its own item class with its use behaviour.
     */
    public static final Item FLINT_AND_STEEL = reg("flint_and_steel", new Item(p().durability(64)));
    public static final Item SHIELD = reg("shield", new Item(p().durability(336)));
    public static final Item CROSSBOW = reg("crossbow", new Item(p().durability(465)));
    public static final Item TRIDENT = reg("trident", new Item(p().durability(250).rarity(Rarity.EPIC)));
    public static final BowItem BOW = reg("bow", new BowItem(p().durability(384)));
    /**
     * Swords and tools get only attack values, without the tool component that holds the game's
     * mining rules.
     */
    public static final SwordItem DIAMOND_SWORD = reg("diamond_sword", new SwordItem(Tiers.DIAMOND, p(Tiers.DIAMOND, 3F, -2.4F)));
    public static final SwordItem GOLDEN_SWORD = reg("golden_sword", new SwordItem(Tiers.GOLD, p(Tiers.GOLD, 3F, -2.4F)));
    public static final SwordItem NETHERITE_SWORD = reg("netherite_sword", new SwordItem(Tiers.NETHERITE, p(Tiers.NETHERITE, 3F, -2.4F)));
    public static final AxeItem IRON_AXE = reg("iron_axe", new AxeItem(Tiers.IRON, p(Tiers.IRON, 6F, -3.1F)));
    public static final AxeItem DIAMOND_AXE = reg("diamond_axe", new AxeItem(Tiers.DIAMOND, p(Tiers.DIAMOND, 5F, -3.0F)));
    public static final AxeItem GOLDEN_AXE = reg("golden_axe", new AxeItem(Tiers.GOLD, p(Tiers.GOLD, 6F, -3.0F)));
    public static final AxeItem NETHERITE_AXE = reg("netherite_axe", new AxeItem(Tiers.NETHERITE, p(Tiers.NETHERITE, 5F, -3.0F)));
    public static final PickaxeItem IRON_PICKAXE = reg("iron_pickaxe", new PickaxeItem(Tiers.IRON, p(Tiers.IRON, 1F, -2.8F)));
    public static final PickaxeItem DIAMOND_PICKAXE = reg("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, p(Tiers.DIAMOND, 1F, -2.8F)));
    public static final PickaxeItem GOLDEN_PICKAXE = reg("golden_pickaxe", new PickaxeItem(Tiers.GOLD, p(Tiers.GOLD, 1F, -2.8F)));
    public static final PickaxeItem NETHERITE_PICKAXE = reg("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, p(Tiers.NETHERITE, 1F, -2.8F)));
    public static final ShovelItem IRON_SHOVEL = reg("iron_shovel", new ShovelItem(Tiers.IRON, p(Tiers.IRON, 1.5F, -3.0F)));
    public static final ShovelItem DIAMOND_SHOVEL = reg("diamond_shovel", new ShovelItem(Tiers.DIAMOND, p(Tiers.DIAMOND, 1.5F, -3.0F)));
    public static final ShovelItem GOLDEN_SHOVEL = reg("golden_shovel", new ShovelItem(Tiers.GOLD, p(Tiers.GOLD, 1.5F, -3.0F)));
    public static final ShovelItem NETHERITE_SHOVEL = reg("netherite_shovel", new ShovelItem(Tiers.NETHERITE, p(Tiers.NETHERITE, 1.5F, -3.0F)));
    public static final ArmorItem CHAINMAIL_HELMET = reg("chainmail_helmet", armor(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, 15));
    public static final ArmorItem CHAINMAIL_CHESTPLATE = reg("chainmail_chestplate", armor(ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, 15));
    public static final ArmorItem CHAINMAIL_LEGGINGS = reg("chainmail_leggings", armor(ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS, 15));
    public static final ArmorItem CHAINMAIL_BOOTS = reg("chainmail_boots", armor(ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS, 15));
    public static final ArmorItem IRON_HELMET = reg("iron_helmet", armor(ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15));
    public static final ArmorItem IRON_CHESTPLATE = reg("iron_chestplate", armor(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15));
    public static final ArmorItem IRON_LEGGINGS = reg("iron_leggings", armor(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15));
    public static final ArmorItem IRON_BOOTS = reg("iron_boots", armor(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15));
    public static final ArmorItem GOLDEN_HELMET = reg("golden_helmet", armor(ArmorMaterials.GOLD, ArmorItem.Type.HELMET, 7));
    public static final ArmorItem GOLDEN_CHESTPLATE = reg("golden_chestplate", armor(ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE, 7));
    public static final ArmorItem GOLDEN_LEGGINGS = reg("golden_leggings", armor(ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS, 7));
    public static final ArmorItem GOLDEN_BOOTS = reg("golden_boots", armor(ArmorMaterials.GOLD, ArmorItem.Type.BOOTS, 7));
    public static final ArmorItem DIAMOND_HELMET = reg("diamond_helmet", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33));
    public static final ArmorItem DIAMOND_CHESTPLATE = reg("diamond_chestplate", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33));
    public static final ArmorItem DIAMOND_LEGGINGS = reg("diamond_leggings", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33));
    public static final ArmorItem DIAMOND_BOOTS = reg("diamond_boots", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33));
    public static final ArmorItem NETHERITE_HELMET = reg("netherite_helmet", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, 37));
    public static final ArmorItem NETHERITE_CHESTPLATE = reg("netherite_chestplate", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, 37));
    public static final ArmorItem NETHERITE_LEGGINGS = reg("netherite_leggings", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, 37));
    public static final ArmorItem NETHERITE_BOOTS = reg("netherite_boots", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, 37));

    private static Item.Properties p() { return new Item.Properties(); }

    private static Item.Properties p(Tiers tier, float damage, float speed) {
        Item.Properties p = p().attributes(DiggerItem.createAttributes(tier, damage, speed));
        return tier == Tiers.NETHERITE ? p.fireResistant() : p;
    }

    private static <T extends Item> T reg(String name, T item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }

    private static ArmorItem armor(Holder<ArmorMaterial> material, ArmorItem.Type type, int multiplier) {
        Item.Properties p = p().durability(type.getDurability(multiplier));
        return new ArmorItem(material, type, material == ArmorMaterials.NETHERITE ? p.fireResistant() : p);
    }
}
