// Stand-in for net.minecraft.commands.CommandSourceStack, written from the mod's calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    public final List<Component> successes = new ArrayList<>();
    public final List<Component> failures = new ArrayList<>();

    /**
     * The level, position, text name and display name are dropped here, while the game's stack
     * keeps them for its getters and messages.
     */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permissionLevel, String textName, Component displayName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        successes.add(text);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(text);
        if (broadcastToAdmins) {
            for (ServerPlayer admin : server.getPlayerList().getPlayers()) {
                if (admin != entity && server.getPlayerList().getPermissionLevel(admin) >= 2) admin.sendSystemMessage(text);
            }
        }
    }

    public void sendFailure(Component message) {
        failures.add(message);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
    }
}
