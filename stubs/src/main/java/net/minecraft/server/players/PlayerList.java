// Stand-in for net.minecraft.server.players.PlayerList, written from the mod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        if (player.level() instanceof ServerLevel level && level.getEntity(player.getUUID()) != player) {
            level.addFreshEntity(player);
        }
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public ServerPlayer respawn(ServerPlayer old, boolean wasDeath) {
        remove(old);
        // The new player is always put in the overworld at the old position, while Minecraft's
        // respawn sends the player to its respawn point.
        ServerPlayer fresh = new ServerPlayer(server.overworld(), old.getScoreboardName());
        fresh.setUUID(old.getUUID());
        fresh.setPos(old.getX(), old.getY(), old.getZ());
        fresh.level().addFreshEntity(fresh);
        players.add(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, wasDeath));
        return fresh;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        if (player.level() instanceof ServerLevel level) level.removeEntity(player);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public void op(UUID id, int level) { opLevels.put(id, level); }
    public int getPermissionLevel(ServerPlayer player) { return opLevels.getOrDefault(player.getUUID(), 0); }
}
