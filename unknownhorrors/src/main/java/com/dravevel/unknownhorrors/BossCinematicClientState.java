/*
 * Plays boss cinematics on the client: full-screen title cards and typed dialogue boxes, one at a
 * time, in queue order. Queue methods append events to a shared static deque. The tick handler
 * promotes the head event once nothing is active, advances its tick counter and drops it after its
 * total duration. The render handler draws a darkening overlay and then the title or dialogue
 * text. How much text is shown is derived entirely from the event's current tick.
 */
package com.dravevel.unknownhorrors;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

final class BossCinematicClientState {
    private static final ResourceLocation TITLE_FONT = ResourceLocation.fromNamespaceAndPath("unknownhorrors", "infernum_title");
    private static final float PRIMARY_TITLE_SCALE = 1.1F;
    private static final float SECONDARY_TITLE_SCALE = 0.625F;
    /**
     * Shared between the static queue methods and the instance event handlers; events run strictly
     * first-in, first-out.
     */
    private static final Deque<CinematicEvent> QUEUED_EVENTS = new ArrayDeque<>();
    /**
     * The event being shown, or null when idle; only the tick handler replaces or clears it.
     */
    private static CinematicEvent activeEvent;

    static void queueTitle(String primary, String secondary) {
        QUEUED_EVENTS.addLast(CinematicEvent.title(primary, secondary));
    }

    static void queueDialogue(String speaker, List<String> lines) {
        queueDialogue(speaker, lines, 1, 24, 10);
    }

    static void queueDialogue(String speaker, List<String> lines, int typingIntervalTicks, int holdTicks, int fadeTicks) {
        QUEUED_EVENTS.addLast(CinematicEvent.dialogue(speaker, lines, typingIntervalTicks, holdTicks, fadeTicks));
    }

    static boolean hasPendingEvents() {
        return activeEvent != null || !QUEUED_EVENTS.isEmpty();
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // A newly promoted event is incremented in the same tick, so rendering first sees tick 1.
        if (activeEvent == null && !QUEUED_EVENTS.isEmpty()) {
            activeEvent = QUEUED_EVENTS.removeFirst();
        }

        if (activeEvent == null) {
            return;
        }

        activeEvent.tick++;
        // The event stays visible through tick == totalTicks and is cleared on the next tick.
        if (activeEvent.tick > activeEvent.totalTicks) {
            activeEvent = null;
        }
    }

    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        if (activeEvent == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        int overlayAlpha = activeEvent.overlayAlpha();

        // The alpha is shifted into the top byte with zero RGB, giving a translucent black fill.
        guiGraphics.fill(0, 0, screenWidth, screenHeight, overlayAlpha << 24);

        if (activeEvent.kind == CinematicKind.TITLE) {
            renderTitle(minecraft, guiGraphics, screenWidth, screenHeight, activeEvent);
        } else {
            renderDialogue(minecraft, guiGraphics, screenWidth, screenHeight, activeEvent);
        }
    }

    private void renderTitle(Minecraft minecraft, GuiGraphics guiGraphics, int screenWidth, int screenHeight, CinematicEvent event) {
        int visiblePrimary = event.visiblePrimaryCharacters();
        int visibleSecondary = event.visibleSecondaryCharacters();

        // Nothing is drawn during the first ticks, before typing starts at tick 8, but the overlay
        // still shows.
        if (visiblePrimary <= 0 && visibleSecondary <= 0) {
            return;
        }

        if (visiblePrimary > 0) {
            Component primary = styledTitle(event.primary.substring(0, visiblePrimary));
            drawScaledCentered(guiGraphics, minecraft.font, primary, screenWidth / 2, screenHeight / 2 - 48, PRIMARY_TITLE_SCALE, screenWidth - 40, 0xF2ECE5, 0x6D1515);
        }

        if (visibleSecondary > 0) {
            Component secondary = styledTitle(event.secondary.substring(0, visibleSecondary));
            drawScaledCentered(guiGraphics, minecraft.font, secondary, screenWidth / 2, screenHeight / 2 + 12, SECONDARY_TITLE_SCALE, screenWidth - 40, 0xE2D6CB, 0x571010);
        }
    }

    private void renderDialogue(Minecraft minecraft, GuiGraphics guiGraphics, int screenWidth, int screenHeight, CinematicEvent event) {
        Font font = minecraft.font;
        int lineIndex = event.currentDialogueLineIndex();
        // Before the first line's start tick the index is -1, so only the overlay is drawn.
        if (lineIndex < 0 || lineIndex >= event.lines.size()) {
            return;
        }

        int visibleCharacters = event.visibleDialogueCharacters(lineIndex);
        if (visibleCharacters <= 0) {
            return;
        }

        String lineText = event.lines.get(lineIndex);
        Component header = Component.literal(event.primary);
        Component body = Component.literal(lineText.substring(0, Math.min(lineText.length(), visibleCharacters)));
        // The dialogue box is 80 pixels tall and sits 28 pixels above the bottom edge, with an
        // inner panel inset 6 pixels.
        int boxTop = screenHeight - 108;
        int boxBottom = screenHeight - 28;
        guiGraphics.fill(24, boxTop, screenWidth - 24, boxBottom, 0xA0120B0B);
        guiGraphics.fill(30, boxTop + 6, screenWidth - 30, boxBottom - 6, 0x601B0909);
        guiGraphics.drawCenteredString(font, header, screenWidth / 2, boxTop + 12, 0xF1D3D0);
        guiGraphics.drawCenteredString(font, body, screenWidth / 2, boxTop + 36, 0xF5F0EA);
    }

    private void drawScaledCentered(GuiGraphics guiGraphics, Font font, Component text, int centerX, int y, float scale, int maxWidth, int color, int shadowColor) {
        // A width floor of 1 keeps the fit ratio finite for empty text.
        int width = Math.max(1, font.width(text));
        // The scale shrinks below the requested one when text would overflow; for text 400 wide,
        // scale 1.1 and maxWidth 300, it becomes 0.75.
        float fitToWidth = Math.min(scale, maxWidth / (float) width);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(fitToWidth, fitToWidth, 1.0F);
        // Coordinates are divided by the scale because the pose was scaled, so the text still
        // centres on the unscaled centerX.
        float scaledCenterX = centerX / fitToWidth;
        float scaledY = y / fitToWidth;
        int drawX = Mth.floor(scaledCenterX - width / 2.0F);
        int drawY = Mth.floor(scaledY);
        // Three passes draw a coloured shadow offset by 2, a dark outline offset by 1, then the
        // main text on top.
        guiGraphics.drawString(font, text, drawX + 2, drawY + 2, shadowColor, false);
        guiGraphics.drawString(font, text, drawX + 1, drawY + 1, 0x1F0505, false);
        guiGraphics.drawString(font, text, drawX, drawY, color, false);
        guiGraphics.pose().popPose();
    }

    private Component styledTitle(String text) {
        return Component.literal(text).withStyle(style -> style.withFont(TITLE_FONT));
    }

    private enum CinematicKind {
        TITLE,
        DIALOGUE
    }

    private static final class CinematicEvent {
        private final CinematicKind kind;
        private final String primary;
        private final String secondary;
        private final List<String> lines;
        /**
         * Tick at which each dialogue line starts typing, ascending and parallel to lines.
         */
        private final List<Integer> lineStartTicks;
        /**
         * Only used by titles; dialogue passes 0.
         */
        private final int subtitleStartTick;
        private final int totalTicks;
        private final int dialogueCharInterval;
        private int tick;

        private CinematicEvent(CinematicKind kind, String primary, String secondary, List<String> lines, List<Integer> lineStartTicks, int subtitleStartTick, int totalTicks, int dialogueCharInterval) {
            this.kind = kind;
            this.primary = primary;
            this.secondary = secondary;
            this.lines = lines;
            this.lineStartTicks = lineStartTicks;
            this.subtitleStartTick = subtitleStartTick;
            this.totalTicks = totalTicks;
            this.dialogueCharInterval = dialogueCharInterval;
        }

        private static CinematicEvent title(String primary, String secondary) {
            // Primary typing starts at tick 8 at 2 ticks per character, followed by a 12-tick gap;
            // a 10-character title starts its subtitle at tick 40.
            int subtitleStart = 8 + primary.length() * 2 + 12;
            int totalTicks = BossCinematics.estimateTitleDuration(primary, secondary);
            return new CinematicEvent(CinematicKind.TITLE, primary, secondary, List.of(), List.of(), subtitleStart, totalTicks, 0);
        }

        private static CinematicEvent dialogue(String speaker, List<String> lines) {
            return dialogue(speaker, lines, 1, 24, 10);
        }

        private static CinematicEvent dialogue(String speaker, List<String> lines, int typingIntervalTicks, int holdTicks, int fadeTicks) {
            List<Integer> lineStarts = new ArrayList<>(lines.size());
            int runningTick = 8;
            for (String line : lines) {
                lineStarts.add(runningTick);
                // Each line takes its typing time plus hold and fade; an empty line still costs
                // one character's time. With defaults and lines "Hi" and "", the starts are 8 and
                // 44 and the total is 87.
                runningTick += Math.max(1, line.length()) * typingIntervalTicks;
                runningTick += holdTicks + fadeTicks;
            }
            return new CinematicEvent(CinematicKind.DIALOGUE, speaker, "", List.copyOf(lines), lineStarts, 0, runningTick + 8, typingIntervalTicks);
        }

        private int overlayAlpha() {
            // The overlay fades in over 12 ticks to alpha 220; at tick 6 it is 110.
            int fadeIn = Mth.clamp((int) (220.0F * Math.min(1.0F, tick / 12.0F)), 0, 220);
            // In the last 10 ticks the fade-out falls by 22 per tick, reaching 0 at totalTicks.
            int fadeOut = this.totalTicks - tick < 10 ? Mth.clamp((this.totalTicks - tick) * 22, 0, 220) : 220;
            return Math.min(fadeIn, fadeOut);
        }

        private int visiblePrimaryCharacters() {
            // Titles reveal one character every 2 ticks starting at tick 8; at tick 12 two
            // characters show.
            return Math.min(this.primary.length(), Math.max(0, (tick - 8) / 2));
        }

        private int visibleSecondaryCharacters() {
            return Math.min(this.secondary.length(), Math.max(0, (tick - this.subtitleStartTick) / 2));
        }

        private int currentDialogueLineIndex() {
            // Scanning from the last line returns the latest line that has already started.
            for (int i = this.lineStartTicks.size() - 1; i >= 0; i--) {
                if (tick >= this.lineStartTicks.get(i)) {
                    return i;
                }
            }
            return -1;
        }

        private int visibleDialogueCharacters(int index) {
            int start = this.lineStartTicks.get(index);
            // Dividing by max(1, interval) guards against a zero typing interval.
            return Math.min(this.lines.get(index).length(), Math.max(0, (tick - start) / Math.max(1, dialogueCharInterval)));
        }
    }
}
