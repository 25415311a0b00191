/*
 * Sends boss title and dialogue payloads to every living player in the given level within a radius
 * of a point, and estimates in ticks how long those displays last. The Entity overloads forward
 * the entity's current position, and the dialogue overloads without timing arguments fill in the
 * default dialogue constants. Both estimates are built from the same tick constants.
 */
package com.dravevel.unknownhorrors;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

final class BossCinematics {
    /**
     * Values are in ticks; the three dialogue values are the defaults both sent in payloads and
     * used by the estimate, so changing one changes both.
     */
    static final int TITLE_START_TICK = 8;
    static final int TITLE_CHAR_INTERVAL = 2;
    static final int TITLE_SUBTITLE_GAP = 12;
    static final int TITLE_HOLD_TICKS = 34;
    static final int DIALOGUE_CHAR_INTERVAL = 1;
    static final int DIALOGUE_LINE_HOLD_TICKS = 24;
    static final int DIALOGUE_LINE_GAP_TICKS = 10;

    private BossCinematics() {
    }

    static void sendTitle(ServerLevel level, Entity focus, double range, String primary, String secondary) {
        sendTitle(level, focus.position(), range, primary, secondary);
    }

    static void sendTitle(ServerLevel level, Vec3 origin, double range, String primary, String secondary) {
        OblivionNetworking.BossTitlePayload payload = new OblivionNetworking.BossTitlePayload(primary, secondary);
        broadcastNearby(level, origin, range, payload);
    }

    static void sendDialogue(ServerLevel level, Entity focus, double range, String speaker, List<String> lines) {
        sendDialogue(level, focus.position(), range, speaker, lines);
    }

    static void sendDialogue(ServerLevel level, Vec3 origin, double range, String speaker, List<String> lines) {
        sendDialogue(level, origin, range, speaker, lines, DIALOGUE_CHAR_INTERVAL, DIALOGUE_LINE_HOLD_TICKS, DIALOGUE_LINE_GAP_TICKS);
    }

    static void sendDialogue(ServerLevel level, Entity focus, double range, String speaker, List<String> lines, int charInterval, int lineHoldTicks, int lineGapTicks) {
        sendDialogue(level, focus.position(), range, speaker, lines, charInterval, lineHoldTicks, lineGapTicks);
    }

    static void sendDialogue(ServerLevel level, Vec3 origin, double range, String speaker, List<String> lines, int charInterval, int lineHoldTicks, int lineGapTicks) {
        OblivionNetworking.BossDialoguePayload payload = new OblivionNetworking.BossDialoguePayload(speaker, lines, charInterval, lineHoldTicks, lineGapTicks);
        broadcastNearby(level, origin, range, payload);
    }

    /**
     * For primary "Abc" and secondary "Hi": 8 + 3*2 = 14, subtitle starts at 14 + 12 = 26, then 26
     * + 2*2 + 34 = 64 ticks.
     */
    static int estimateTitleDuration(String primary, String secondary) {
        int primaryDuration = TITLE_START_TICK + primary.length() * TITLE_CHAR_INTERVAL;
        int secondaryStart = primaryDuration + TITLE_SUBTITLE_GAP;
        return secondaryStart + secondary.length() * TITLE_CHAR_INTERVAL + TITLE_HOLD_TICKS;
    }

    static int estimateDialogueDuration(List<String> lines) {
        return estimateDialogueDuration(lines, DIALOGUE_CHAR_INTERVAL, DIALOGUE_LINE_HOLD_TICKS, DIALOGUE_LINE_GAP_TICKS);
    }

    static int estimateDialogueDuration(List<String> lines, int charInterval, int lineHoldTicks, int lineGapTicks) {
        int ticks = 0;
        for (String line : lines) {
            // An empty line still costs one character interval, so every line adds at least
            // charInterval plus hold and gap.
            ticks += Math.max(1, line.length()) * charInterval;
            ticks += lineHoldTicks + lineGapTicks;
        }
        // For the single line "Hello" with defaults: 5*1 + 24 + 10 = 39, then 39 + 8 + 4 = 51
        // ticks; an empty list still yields 12.
        return ticks + TITLE_START_TICK + 4;
    }

    private static void broadcastNearby(ServerLevel level, Vec3 origin, double range, CustomPacketPayload payload) {
        // Comparing squared distances avoids a square root per player.
        double rangeSq = range * range;
        for (ServerPlayer player : level.players()) {
            // Dead players are skipped even inside the range, and only players of this level are
            // checked.
            if (!player.isAlive() || player.distanceToSqr(origin) > rangeSq) {
                continue;
            }
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
