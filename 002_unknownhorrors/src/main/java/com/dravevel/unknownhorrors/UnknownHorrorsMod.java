package com.dravevel.unknownhorrors;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(UnknownHorrorsMod.MOD_ID)
public final class UnknownHorrorsMod {
	public static final String MOD_ID = "unknownhorrors";
	public static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Registries are bound to the mod bus before the game events fire; the gameplay handlers go on
	 * the global bus and run on both sides.
	 */
	public UnknownHorrorsMod(IEventBus modEventBus, ModContainer modContainer) {
		ModItems.ITEMS.register(modEventBus);
		ModSounds.SOUND_EVENTS.register(modEventBus);
		modEventBus.addListener(this::onClientSetup);
		modEventBus.addListener(this::registerPayloadHandlers);

		NeoForge.EVENT_BUS.register(new OblivionModeHandler());
		NeoForge.EVENT_BUS.register(new WitherOverhaulHandler());
		NeoForge.EVENT_BUS.register(new EnderDragonOverhaulHandler());
		NeoForge.EVENT_BUS.register(new WardenOverhaulHandler());
		NeoForge.EVENT_BUS.register(new StarlightCombatHandler());
		NeoForge.EVENT_BUS.register(new BossAdornmentHandler());
		LOGGER.info("Unknown Horrors loaded: Oblivion Mode systems armed.");
	}

	private void onClientSetup(FMLClientSetupEvent event) {
		// Client-only handlers are registered in enqueued work so they are never loaded on a
		// dedicated server.
		event.enqueueWork(() -> {
			NeoForge.EVENT_BUS.register(new WitherMusicHandler());
			NeoForge.EVENT_BUS.register(new OblivionClientState());
			NeoForge.EVENT_BUS.register(new BossCinematicClientState());
		});
	}

	private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
		OblivionNetworking.register(event);
	}
}
