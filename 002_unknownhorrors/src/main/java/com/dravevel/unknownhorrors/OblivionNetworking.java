package com.dravevel.unknownhorrors;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class OblivionNetworking {
    /**
     * Registered payloads carry this version; client and server versions must match to connect.
     */
    private static final String NETWORK_VERSION = "2";

    private OblivionNetworking() {
    }

    static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        registrar.playToClient(OblivionModeStatePayload.TYPE, OblivionModeStatePayload.STREAM_CODEC, OblivionNetworking::handleState);
        registrar.playToClient(OblivionRevealPayload.TYPE, OblivionRevealPayload.STREAM_CODEC, OblivionNetworking::handleReveal);
        registrar.playToClient(BossTitlePayload.TYPE, BossTitlePayload.STREAM_CODEC, OblivionNetworking::handleBossTitle);
        registrar.playToClient(BossDialoguePayload.TYPE, BossDialoguePayload.STREAM_CODEC, OblivionNetworking::handleBossDialogue);
    }

    private static void handleState(OblivionModeStatePayload payload, IPayloadContext context) {
        // Handlers run on the network thread; enqueueWork moves the client state change onto the
        // main thread.
        context.enqueueWork(() -> OblivionClientState.syncMode(payload.enabled()));
    }

    private static void handleReveal(OblivionRevealPayload payload, IPayloadContext context) {
        context.enqueueWork(OblivionClientState::startReveal);
    }

    private static void handleBossTitle(BossTitlePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> BossCinematicClientState.queueTitle(payload.primary(), payload.secondary()));
    }

    private static void handleBossDialogue(BossDialoguePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> BossCinematicClientState.queueDialogue(payload.speaker(), payload.lines(), payload.charInterval(), payload.lineHoldTicks(), payload.lineGapTicks()));
    }

    record OblivionModeStatePayload(boolean enabled) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<OblivionModeStatePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "oblivion_mode_state"));
        /**
         * One boolean on the wire; decode must read what encode writes, in the same order.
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
        public CustomPacketPayload.Type<OblivionModeStatePayload> type() {
            return TYPE;
        }
    }

    record OblivionRevealPayload() implements CustomPacketPayload {
        /**
         * Carries no data, so decode returns the shared instance and encode writes nothing.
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
            }
        };

        @Override
        public CustomPacketPayload.Type<OblivionRevealPayload> type() {
            return TYPE;
        }
    }

    record BossTitlePayload(String primary, String secondary) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<BossTitlePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "boss_title"));
        static final StreamCodec<RegistryFriendlyByteBuf, BossTitlePayload> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public BossTitlePayload decode(RegistryFriendlyByteBuf buffer) {
                // Strings over 256 characters are rejected both when written and when read; the
                // limits here and in encode must stay equal.
                return new BossTitlePayload(buffer.readUtf(256), buffer.readUtf(256));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, BossTitlePayload value) {
                buffer.writeUtf(value.primary(), 256);
                buffer.writeUtf(value.secondary(), 256);
            }
        };

        @Override
        public CustomPacketPayload.Type<BossTitlePayload> type() {
            return TYPE;
        }
    }

    record BossDialoguePayload(String speaker, List<String> lines, int charInterval, int lineHoldTicks, int lineGapTicks) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<BossDialoguePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unknownhorrors", "boss_dialogue"));
        static final StreamCodec<RegistryFriendlyByteBuf, BossDialoguePayload> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public BossDialoguePayload decode(RegistryFriendlyByteBuf buffer) {
                // Field order is speaker, three timings, count, then lines. It differs from the
                // record order and must match encode exactly.
                String speaker = buffer.readUtf(128);
                int charInterval = buffer.readVarInt();
                int lineHoldTicks = buffer.readVarInt();
                int lineGapTicks = buffer.readVarInt();
                int size = buffer.readVarInt();
                // The count is read from the wire before any line is read. A large or negative
                // value fails here before reading begins.
                List<String> lines = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // Each line is capped at 512 characters and the speaker at 128, on both sides.
                    lines.add(buffer.readUtf(512));
                }
                return new BossDialoguePayload(speaker, lines, charInterval, lineHoldTicks, lineGapTicks);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, BossDialoguePayload value) {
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
        public CustomPacketPayload.Type<BossDialoguePayload> type() {
            return TYPE;
        }
    }
}
