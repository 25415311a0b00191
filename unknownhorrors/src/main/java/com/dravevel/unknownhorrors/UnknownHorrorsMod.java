/*
 * Mod entry point: the constructor attaches the item, creative tab and sound registries to the mod
 * bus, adds the setup and networking listeners, and registers one instance of each gameplay
 * handler on the game event bus. Client-only handlers are registered later, during client setup.
 */
package com.dravevel.unknownhorrors;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(UnknownHorrorsMod.MOD_ID)
public final class UnknownHorrorsMod {
    public static final String MOD_ID = "unknownhorrors";
    public static final Logger LOGGER = LogUtils.getLogger();

    public UnknownHorrorsMod(IEventBus modEventBus, ModContainer modContainer) {
        // Deferred registers are attached to the mod bus here in the constructor, before the
        // registry events fire.
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        modEventBus.addListener(this::onClientSetup);
        modEventBus.addListener(this::registerPayloadHandlers);
        // Key mappings are client-only, so this listener is added only on the physical client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(AccessoryClientHandler::registerKeyMappings);
        }

        // Each handler is registered as an instance, so its non-static @SubscribeEvent methods
        // receive events. Per-instance state, such as the combat handler's own-damage flag,
        // belongs to this single instance.
        NeoForge.EVENT_BUS.register(new OblivionModeHandler());
        NeoForge.EVENT_BUS.register(new OblivionWorldModeHandler());
        NeoForge.EVENT_BUS.register(new OblivionAccessoryHandler());
        NeoForge.EVENT_BUS.register(new AdvancedAccessoryHandler());
        NeoForge.EVENT_BUS.register(new OblivionMobOverhaulHandler());
        NeoForge.EVENT_BUS.register(new OblivionAdditionalMobAIHandler());
        NeoForge.EVENT_BUS.register(new PiglinCivilizationHandler());
        NeoForge.EVENT_BUS.register(new OblivionRaidBossHandler());
        NeoForge.EVENT_BUS.register(new WitherOverhaulHandler());
        NeoForge.EVENT_BUS.register(new EnderDragonOverhaulHandler());
        NeoForge.EVENT_BUS.register(new WardenOverhaulHandler());
        NeoForge.EVENT_BUS.register(new StarlightCombatHandler());
        NeoForge.EVENT_BUS.register(new BossAdornmentHandler());

        LOGGER.info("Unknown Horrors loaded: Oblivion Mode systems armed.");
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs these registrations on the main thread after the parallel setup work.
        event.enqueueWork(() -> {
            NeoForge.EVENT_BUS.register(new AccessoryClientHandler());
            NeoForge.EVENT_BUS.register(new AccessoryTooltipHandler());
            NeoForge.EVENT_BUS.register(new BossMusicHandler());
            NeoForge.EVENT_BUS.register(new OblivionClientState());
            NeoForge.EVENT_BUS.register(new BossCinematicClientState());
            NeoForge.EVENT_BUS.register(new WorldCreationModeClientHandler());
        });
    }

    private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        OblivionNetworking.register(event);
    }
}
