// Stand-in for net.minecraft.world.scores.PlayerTeam, written from the mod's calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Setters here only store their values, unlike Minecraft, where each change also notifies the
 * owning scoreboard so the change reaches clients.
 */
public class PlayerTeam extends net.minecraft.world.scores.Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private ChatFormatting color;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    @Override
    public String getName() { return name; }

    public void setDisplayName(Component displayName) { this.displayName = displayName; }
    public void setColor(ChatFormatting color) { this.color = color; }

    public void setAllowFriendlyFire(boolean v) { allowFriendlyFire = v; }

    public void setSeeFriendlyInvisibles(boolean v) { seeFriendlyInvisibles = v; }

    public void setCollisionRule(CollisionRule rule) { collisionRule = rule; }

    @Override
    public Collection<String> getPlayers() { return players; }
}
