// Stand-in for net.neoforged.neoforge.server.ServerLifecycleHooks, written from the mod's calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() { return currentServer; }
    /**
     * The server is set by hand here rather than by server startup.
     */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
