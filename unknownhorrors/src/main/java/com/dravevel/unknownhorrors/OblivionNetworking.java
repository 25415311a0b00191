/*
 * Registers five custom payloads on one registrar: four flow from server to client (mode state,
 * reveal cue, boss title, boss dialogue) and one flows from client to server (accessory action).
 * Each handler hands its work to enqueueWork, so the client state classes and the accessory
 * handler run on the game thread rather than the network thread. Each payload record pairs a TYPE
 * id in the "unknownhorrors" namespace with a hand-written StreamCodec, and the encode and decode
 * of that codec must read and write the same fields in the same order.
 */
package com.dravevel.unknownhorrors;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * OblivionNetworking - Registers custom payloads for Oblivion mode state, cinematic feedback, and accessory actions.
 * It bridges server-side progression and client-side presentation/input effects.
 */
final class OblivionNetworking {
	/**
	 * Shared version string for every payload registered below; a codec whose wire layout changes
	 * needs a new value so that peers using the old layout are not paired with it.
	 */
	private static final String NETWORK_VERSION = "4";

	private OblivionNetworking() {
	}

	static void register(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
		// playToClient registers handlers that only run on the receiving client; the accessory
		// action below is the only payload the server accepts from clients.
		registrar.playToClient(OblivionModeStatePayload.TYPE, OblivionModeStatePayload.STREAM_CODEC, OblivionNetworking::handleState);
		registrar.playToClient(OblivionRevealPayload.TYPE, OblivionRevealPayload.STREAM_CODEC, OblivionNetworking::handleReveal);
		registrar.playToClient(BossTitlePayload.TYPE, BossTitlePayload.STREAM_CODEC, OblivionNetworking::handleBossTitle);
		registrar.playToClient(BossDialoguePayload.TYPE, BossDialoguePayload.STREAM_CODEC, OblivionNetworking::handleBossDialogue);
		registrar.playToServer(AccessoryActionPayload.TYPE, AccessoryActionPayload.STREAM_CODEC, OblivionNetworking::handleAccessoryAction);
	}

	private static void handleState(OblivionModeStatePayload payload, IPayloadContext context) {
		// Only the boolean is carried; the client state applies it on the main thread.
		context.enqueueWork(() -> OblivionClientState.syncMode(payload.enabled()));
	}

	private static void handleReveal(OblivionRevealPayload payload, IPayloadContext context) {
		context.enqueueWork(OblivionClientState::startReveal);
	}

	private static void handleBossTitle(BossTitlePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> BossCinematicClientState.queueTitle(payload.primary(), payload.secondary()));
	}

	private static void handleBossDialogue(BossDialoguePayload payload, IPayloadContext context) {
		context.enqueueWork(() -> BossCinematicClientState.queueDialogue(
				payload.speaker(),
				payload.lines(),
				payload.charInterval(),
				payload.lineHoldTicks(),
				payload.lineGapTicks()
		));
	}

	private static void handleAccessoryAction(AccessoryActionPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			Player contextPlayer = context.player();
			// Drops the action unless the sender resolves to a server-side player, so the
			// accessory handler always receives a ServerPlayer.
			if (!(contextPlayer instanceof ServerPlayer player)) {
				return;
			}

			OblivionAccessoryHandler.handleClientAction(player, payload.action());
		});
	}

	record OblivionModeStatePayload(boolean enabled) implements CustomPacketPayload {
		static final CustomPacketPayload.Type<OblivionModeStatePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "oblivion_mode_state"));
		/**
		 * The wire form is a single boolean and nothing else.
		 */
		static final StreamCodec<RegistryFriendlyByteBuf, OblivionModeStatePayload> STREAM_CODEC = new StreamCodec<>() {
			@Override
			public OblivionModeStatePayload decode(RegistryFriendlyByteBuf buffer) {
				return new OblivionModeStatePayload(ByteBufCodecs.BOOL.decode(buffer));
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buffer, OblivionModeStatePayload value) {
				ByteBufCodecs.BOOL.encode(buffer, value.enabled());
			}
		};

		@Override
		public Type<OblivionModeStatePayload> type() {
			return TYPE;
		}
	}

	record OblivionRevealPayload() implements CustomPacketPayload {
		/**
		 * The record has no fields, so decode returns this shared instance without reading any
		 * bytes.
		 */
		static final OblivionRevealPayload INSTANCE = new OblivionRevealPayload();
		static final CustomPacketPayload.Type<OblivionRevealPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "oblivion_reveal"));
		static final StreamCodec<RegistryFriendlyByteBuf, OblivionRevealPayload> STREAM_CODEC = new StreamCodec<>() {
			@Override
			public OblivionRevealPayload decode(RegistryFriendlyByteBuf buffer) {
				return INSTANCE;
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buffer, OblivionRevealPayload value) {
				// No payload contents.
			}
		};

		@Override
		public Type<OblivionRevealPayload> type() {
			return TYPE;
		}
	}

	record BossTitlePayload(String primary, String secondary) implements CustomPacketPayload {
		static final CustomPacketPayload.Type<BossTitlePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "boss_title"));
		static final StreamCodec<RegistryFriendlyByteBuf, BossTitlePayload> STREAM_CODEC = new StreamCodec<>() {
			@Override
			public BossTitlePayload decode(RegistryFriendlyByteBuf buffer) {
				// Reads primary then secondary, matching encode; readUtf rejects any string longer
				// than 256 characters, and writeUtf with the same limit fails on the sending side
				// instead.
				return new BossTitlePayload(buffer.readUtf(256), buffer.readUtf(256));
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buffer, BossTitlePayload value) {
				buffer.writeUtf(value.primary(), 256);
				buffer.writeUtf(value.secondary(), 256);
			}
		};

		@Override
		public Type<BossTitlePayload> type() {
			return TYPE;
		}
	}

	record BossDialoguePayload(String speaker, List<String> lines, int charInterval, int lineHoldTicks, int lineGapTicks) implements CustomPacketPayload {
		static final CustomPacketPayload.Type<BossDialoguePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "boss_dialogue"));
		static final StreamCodec<RegistryFriendlyByteBuf, BossDialoguePayload> STREAM_CODEC = new StreamCodec<>() {
			@Override
			public BossDialoguePayload decode(RegistryFriendlyByteBuf buffer) {
				// Field order must mirror encode: speaker, charInterval, lineHoldTicks,
				// lineGapTicks, line count, then the lines. For speaker "X", lines ["a","b"] and
				// timings 2, 40, 10, the buffer holds "X", 2, 40, 10, 2, "a", "b".
				String speaker = buffer.readUtf(128);
				int charInterval = buffer.readVarInt();
				int lineHoldTicks = buffer.readVarInt();
				int lineGapTicks = buffer.readVarInt();
				// The count read from the buffer sizes the list directly; a count of zero yields
				// an empty dialogue list.
				int size = buffer.readVarInt();
				List<String> lines = new ArrayList<>(size);
				for (int i = 0; i < size; i++) {
					// Each line is capped at 512 characters, matching the limit used in encode.
					lines.add(buffer.readUtf(512));
				}

				return new BossDialoguePayload(speaker, lines, charInterval, lineHoldTicks, lineGapTicks);
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buffer, BossDialoguePayload value) {
				// The speaker cap of 128 characters must equal the cap in decode, or a long name
				// that is written could not be read back.
				buffer.writeUtf(value.speaker(), 128);
				buffer.writeVarInt(value.charInterval());
				buffer.writeVarInt(value.lineHoldTicks());
				buffer.writeVarInt(value.lineGapTicks());
				buffer.writeVarInt(value.lines().size());
				for (String line : value.lines()) {
					buffer.writeUtf(line, 512);
				}
			}
		};

		@Override
		public Type<BossDialoguePayload> type() {
			return TYPE;
		}
	}

	record AccessoryActionPayload(int action) implements CustomPacketPayload {
		static final CustomPacketPayload.Type<AccessoryActionPayload> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath("unknownhorrors", "accessory_action")
		);
		static final StreamCodec<RegistryFriendlyByteBuf, AccessoryActionPayload> STREAM_CODEC = new StreamCodec<>() {
			@Override
			public AccessoryActionPayload decode(RegistryFriendlyByteBuf buffer) {
				// The action stays a raw int; mapping it to a behaviour is left to
				// OblivionAccessoryHandler.handleClientAction.
				return new AccessoryActionPayload(buffer.readVarInt());
			}

			@Override
			public void encode(RegistryFriendlyByteBuf buffer, AccessoryActionPayload value) {
				buffer.writeVarInt(value.action());
			}
		};

		@Override
		public Type<AccessoryActionPayload> type() {
			return TYPE;
		}
	}
}
