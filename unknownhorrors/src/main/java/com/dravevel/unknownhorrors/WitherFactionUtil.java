/*
 * Puts the Wither and its minions on one shared scoreboard team. The team is created with fixed
 * settings the first time any entity is added. Members of the same team count as allied in
 * isAlliedTo checks, and friendly fire between them is off.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

final class WitherFactionUtil {
    private static final String TEAM_NAME = "uh_wither_legion";

    private WitherFactionUtil() {
    }

    static void ensureWitherFaction(ServerLevel level, WitherBoss wither) {
        addToFaction(level, wither);
    }

    /**
     * Adds the Wither as well, so a minion never joins the team without its boss, even if
     * ensureWitherFaction was not called first.
     */
    static void enlistMinion(ServerLevel level, WitherBoss wither, LivingEntity minion) {
        addToFaction(level, wither);
        addToFaction(level, minion);
    }

    private static void addToFaction(ServerLevel level, Entity entity) {
        Scoreboard scoreboard = level.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_NAME);
        // The team persists in the world's scoreboard, so these settings are applied only when it
        // is created; editing them will not change a team that already exists.
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_NAME);
            team.setDisplayName(Component.literal("Unknown Horrors"));
            team.setColor(ChatFormatting.DARK_RED);
            team.setAllowFriendlyFire(false);
            team.setSeeFriendlyInvisibles(true);
            team.setCollisionRule(Team.CollisionRule.PUSH_OTHER_TEAMS);
        }
        // Non-player entities join under their scoreboard name, which for them is their UUID
        // string.
        scoreboard.addPlayerToTeam(entity.getScoreboardName(), team);
    }
}
