package com.dravevel.unknownhorrors;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Starts the game the way the example does (the loader constructs the mod, then the integrated
 * server starts) and ticks it.
 */
final class Game {
    final IntegratedServer server;

    private Game(IntegratedServer server) {
        this.server = server;
    }

    static Game start() {
        return new Game(IntegratedServer.start(UnknownHorrorsMod.class, 1L));
    }

    ServerLevel overworld() {
        return server.overworld();
    }

    ServerPlayer login(String name) {
        return server.login(name);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }
}
