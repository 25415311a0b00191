// Stand-in for net.minecraft.server.level.ServerPlayer, written from the mod's calls.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    @Nullable public final MinecraftServer server;

    public ServerPlayer(EntityType<? extends ServerPlayer> type, Level level) {
        super(type, level);
        this.server = serverOf(level);
    }

    public ServerPlayer(Level level, String name) {
        super(EntityType.PLAYER, level, name);
        this.server = serverOf(level);
    }

    @Nullable
    private static MinecraftServer serverOf(Level level) {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
}
