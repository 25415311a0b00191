// Stand-in for net.minecraft.server.level.ServerBossEvent, written from the mod's calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.network.chat.Component;

public class ServerBossEvent extends net.minecraft.world.BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;
    /**
     * Minecraft's class keeps no registry of live events.
     */
    private static final Set<ServerBossEvent> LIVE = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
        LIVE.add(this);
    }

    /** The bars a player's client shows: visible events that hold the player as a viewer. */
    public static List<ServerBossEvent> shownTo(ServerPlayer player) {
        synchronized (LIVE) {
            return LIVE.stream().filter(e -> e.visible && e.players.contains(player)).toList();
        }
    }

    /**
     * Only stores the player, while Minecraft's also sends the bar to that player's connection
     * when it is visible.
     */
    public void addPlayer(ServerPlayer player) { players.add(player); }
    public void removePlayer(ServerPlayer player) { players.remove(player); }
    public void removeAllPlayers() { players.clear(); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
    public void setVisible(boolean visible) { this.visible = visible; }
}
