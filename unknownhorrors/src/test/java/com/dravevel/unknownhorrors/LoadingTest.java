/*
 * Checks what starting the game, with the loader constructing the mod, leaves in place. It covers
 * registry entries, the payload and key-mapping counts, handler classes on the NeoForge event bus,
 * Starlight weapon and armour stats, accessory rarity and tooltips, and the creative tab. One game
 * is started before all tests, and they only read from it.
 */
package com.dravevel.unknownhorrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.EventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadingTest {
    private static Game game;

    @BeforeAll
    static void start() {
        game = Game.start();
    }

    /** J1: the loader's construction registers items, sounds, payloads, keys and every handler. */
    @Test
    void j1ModLoadsEverything() {
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "charm_of_oblivion")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.keySet().stream().anyMatch(id -> id.getNamespace().equals("unknownhorrors")));
        // Exact counts: a new payload type or key mapping fails here until these numbers change.
        assertEquals(5, PayloadRegistrar.registeredCount());
        assertEquals(8, ModLoader.getKeyMappings().size());
        List<Class<?>> handlers = List.of(OblivionModeHandler.class, OblivionWorldModeHandler.class, OblivionAccessoryHandler.class,
                AdvancedAccessoryHandler.class, OblivionMobOverhaulHandler.class, OblivionAdditionalMobAIHandler.class,
                PiglinCivilizationHandler.class, OblivionRaidBossHandler.class, WitherOverhaulHandler.class,
                EnderDragonOverhaulHandler.class, WardenOverhaulHandler.class, StarlightCombatHandler.class, BossAdornmentHandler.class,
                AccessoryClientHandler.class, AccessoryTooltipHandler.class, BossMusicHandler.class, OblivionClientState.class,
                BossCinematicClientState.class, WorldCreationModeClientHandler.class);
        // containsAll, so the bus may hold classes beyond these nineteen.
        assertTrue(((EventBus) NeoForge.EVENT_BUS).registeredClasses().containsAll(handlers));
    }

    /** J2: Starlight weapons, armour, accessories and tooltips carry the properties the registrations give. */
    @Test
    void j2ItemsAndGear() {
        Item sword = ModItems.STARLIGHT_SWORD.get();
        assertEquals(StarlightTier.INSTANCE.getUses(), sword.getMaxDamage());
        // Expected attack damage is 1.0 plus the tier's bonus plus 4.0; speed is 4.0 less 2.2,
        // that is 1.8, while the knuckles reach 6.4.
        assertEquals(1.0 + StarlightTier.INSTANCE.getAttackDamageBonus() + 4.0, sword.getDefaultAttributeModifiers().attackDamage(), 1e-6);
        assertEquals(4.0 - 2.2, sword.getDefaultAttributeModifiers().attackSpeed(), 1e-6);
        assertEquals(6.4, ModItems.STARLIGHT_KNUCKLES.get().getDefaultAttributeModifiers().attackSpeed(), 1e-6);
        assertTrue(sword.isFireResistant());

        ArmorItem chestplate = ModItems.STARLIGHT_CHESTPLATE.get();
        assertEquals(EquipmentSlot.CHEST, chestplate.getEquipmentSlot());
        assertEquals(9, chestplate.getDefense());
        // Defence in boots, chestplate, leggings, helmet order: 4, 9, 7, 4.
        assertEquals(List.of(4, 9, 7, 4), List.of(ModItems.STARLIGHT_BOOTS.get().getDefense(), chestplate.getDefense(),
                ModItems.STARLIGHT_LEGGINGS.get().getDefense(), ModItems.STARLIGHT_HELMET.get().getDefense()));
        assertEquals(3.5F, chestplate.getMaterial().value().toughness());
        assertEquals(0.12F, chestplate.getMaterial().value().knockbackResistance());
        // The maximum damage must equal the chestplate type's durability at multiplier 40.
        assertEquals(ArmorItem.Type.CHESTPLATE.getDurability(40), chestplate.getMaxDamage()); // armor wears

        Item crown = ModItems.ILLAGER_CROWN.get();
        assertEquals(Rarity.EPIC, crown.getRarity());
        assertEquals(1, crown.getMaxStackSize());
        assertTrue(crown.isFireResistant());
        assertEquals(Rarity.EPIC, ModItems.WITHER_RELIC.get().getRarity());

        List<String> staffLines = text(new ItemStack(ModItems.STARLIGHT_QUARTERSTAFF.get()));
        // The first tooltip line is the item name; the ability line must match word for word.
        assertEquals("Starlight Quarterstaff", staffLines.get(0));
        assertTrue(staffLines.contains("Third hit throws the staff in a returning arc."));
        // More than one line, so the wings add text beyond their name.
        assertTrue(text(new ItemStack(ModItems.WITHERING_WINGS.get())).size() > 1);
    }

    /** J3: the creative tab lists the mod's items. */
    @Test
    void j3CreativeTabListsItems() {
        List<Item> shown = ModCreativeTabs.UNKNOWN_HORRORS_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toList());
        // Only the count is compared, one stack per ITEMS entry, plus two items checked by
        // identity and the tab's name.
        assertEquals(ModItems.ITEMS.getEntries().size(), shown.size());
        assertTrue(shown.contains(ModItems.CHARM_OF_OBLIVION.get()));
        assertTrue(shown.contains(ModItems.DRAGON_RELIC.get()));
        assertEquals("Unknown Horrors", ModCreativeTabs.UNKNOWN_HORRORS_TAB.get().getDisplayName().getString());
    }

    private static List<String> text(ItemStack stack) {
        // Built with the empty context, no player and the normal flag, each line flattened to
        // plain text.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).collect(Collectors.toList());
    }
}
