// Stand-in for net.minecraft.client.server.IntegratedServer: the game's own start, a server and its client in one process.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class IntegratedServer extends MinecraftServer {
    private static Class<?> loadedMod;

    public IntegratedServer(long seed) {
        super(seed);
    }

    public static IntegratedServer start(Class<?> modClass, long seed) {
        if (loadedMod == null) {
            loadedMod = modClass;
            ModLoader.load(modClass);
        }
        Minecraft.reset();
        IntegratedServer server = new IntegratedServer(seed);
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        Minecraft.getInstance().level = server.overworld();
        return server;
    }

    /** Starts a fresh world with the mod already loaded, as the Create New World button does. */
    public static IntegratedServer createWorld(long seed) {
        return start(loadedMod, seed);
    }

    public ServerPlayer login(String name) {
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        level.addFreshEntity(player);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            minecraft.player = new LocalPlayer(level, name);
            minecraft.player.setUUID(player.getUUID());
        }
        getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Unlike the game, where the server ticks on its own thread and the client learns positions
     * from packets, one call here runs a server tick, copies the host player's level, position and
     * game mode onto the client player, then ticks and renders the client.
     */
    public void tick() {
        tickServer();
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer host = minecraft.player == null ? null : getPlayerList().getPlayer(minecraft.player.getUUID());
        if (host != null) {
            minecraft.level = host.level();
            minecraft.player.setPos(host.getX(), host.getY(), host.getZ());
            minecraft.player.setGameMode(host.gameMode());
        }
        minecraft.tick();
        minecraft.render(0, 0, 0.0F);
    }
}
