// Stand-in for net.neoforged.neoforge.network.PacketDistributor, written from the mod's calls.
package net.neoforged.neoforge.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    public record Sent(boolean toClient, Player player, CustomPacketPayload payload) {
    }

    public static final List<Sent> SENT = new CopyOnWriteArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { deliver(true, player, payload); }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        for (ServerPlayer player : server == null ? List.<ServerPlayer>of() : List.copyOf(server.getPlayerList().getPlayers())) {
            deliver(true, player, payload);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer remote = server == null || local == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        deliver(false, remote != null ? remote : local, payload);
    }

    /**
     * Unlike NeoForge, nothing goes over a network here: the payload is round-tripped through its
     * codec, logged in SENT and handled at once in this process.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(boolean toClient, Player player, T payload) {
        PayloadRegistrar.Entry<T> entry = PayloadRegistrar.find((CustomPacketPayload.Type<T>) payload.type(), toClient);
        if (entry == null) {
            throw new IllegalStateException("No " + (toClient ? "clientbound" : "serverbound") + " handler for " + payload.type());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        entry.codec().encode(buf, payload);
        T decoded = entry.codec().decode(buf);
        SENT.add(new Sent(toClient, player, decoded));
        if (toClient && !onThisClient(player)) {
            return; // another player's client is not in this process
        }
        entry.handler().handle(decoded, () -> player);
    }

    private static boolean onThisClient(Player player) {
        Player local = Minecraft.getInstance().player;
        return local == null || player == null || local.getUUID().equals(player.getUUID());
    }
}
