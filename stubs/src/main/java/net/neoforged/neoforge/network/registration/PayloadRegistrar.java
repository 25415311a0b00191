// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar, written from the mod's calls.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                      IPayloadHandler<T> handler) {
    }

    /**
     * Handlers sit in static maps that every registrar shares, keyed only by payload type. The
     * version is stored in each entry but never checked, while NeoForge uses it to match client
     * and server when they connect.
     */
    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_SERVER = new ConcurrentHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, new Entry<>(version, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, new Entry<>(version, codec, handler));
        return this;
    }

    private static void put(Map<CustomPacketPayload.Type<?>, Entry<?>> map, CustomPacketPayload.Type<?> type, Entry<?> entry) {
        map.put(type, entry);
    }

    @SuppressWarnings("unchecked")
    public static int registeredCount() { return TO_CLIENT.size() + TO_SERVER.size(); }

    public static <T extends CustomPacketPayload> Entry<T> find(CustomPacketPayload.Type<T> type, boolean toClient) {
        return (Entry<T>) (toClient ? TO_CLIENT : TO_SERVER).get(type);
    }
}
