/*
 * Registers the mod's only creative tab through a NeoForge deferred register in the MOD_ID
 * namespace. The title, icon and contents are all given as lambdas, so the ModItems holders they
 * read are resolved only when the tab is built or shown, after item registration has run.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One creative tab that lists every item of ModItems in registration order.
 */
final class ModCreativeTabs {
    /**
     * The tab exists only once this register is attached to the mod event bus, as with any
     * DeferredRegister; until then UNKNOWN_HORRORS_TAB stays unbound.
     */
    static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, UnknownHorrorsMod.MOD_ID);

    /**
     * displayItems walks ITEMS.getEntries() each time the contents are rebuilt, so an item added
     * to ModItems.ITEMS shows up here with no change to this file; the icon needs
     * CHARM_OF_OBLIVION to stay registered.
     */
    static final DeferredHolder<CreativeModeTab, CreativeModeTab> UNKNOWN_HORRORS_TAB =
            CREATIVE_MODE_TABS.register("unknown_horrors", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.unknownhorrors"))
                    .icon(() -> new ItemStack(ModItems.CHARM_OF_OBLIVION.get()))
                    .displayItems((parameters, output) -> ModItems.ITEMS.getEntries().forEach(item -> output.accept(item.get())))
                    .build());

    private ModCreativeTabs() {}
}
