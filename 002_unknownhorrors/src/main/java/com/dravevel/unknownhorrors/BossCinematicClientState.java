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

/**
 * Client-side queue that plays one title or dialogue overlay at a time, in the order queued.
 */
final class BossCinematicClientState {
    private static final ResourceLocation TITLE_FONT = ResourceLocation.fromNamespaceAndPath("unknownhorrors", "infernum_title");
    private static final float PRIMARY_TITLE_SCALE = 1.10F;
    private static final float SECONDARY_TITLE_SCALE = 0.625F;

    /**
     * Static and not synchronized; the queue and active event are touched from client tick and
     * render events.
     */
    private static final Deque<CinematicEvent> QUEUED_EVENTS = new ArrayDeque<>();
    private static CinematicEvent activeEvent;

    private enum CinematicKind {
        TITLE,
        DIALOGUE
    }

    private static final class CinematicEvent {
        private final CinematicKind kind;
        private final String primary;
        private final String secondary;
        private final List<String> lines;
        private final List<Integer> lineStartTicks;
        private final int subtitleStartTick;
        private final int totalTicks;
        private final int dialogueCharInterval;
        private int tick;

        private CinematicEvent(
                CinematicKind kind,
                String primary,
                String secondary,
                List<String> lines,
                List<Integer> lineStartTicks,
                int subtitleStartTick,
                int totalTicks,
                int dialogueCharInterval
        ) {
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
            // The subtitle starts a gap after the last title letter; a 10-letter title gives 8 +
            // 10 * 2 + 12 = 40.
            int subtitleStart = BossCinematics.TITLE_START_TICK + primary.length() * BossCinematics.TITLE_CHAR_INTERVAL + BossCinematics.TITLE_SUBTITLE_GAP;
            int totalTicks = BossCinematics.estimateTitleDuration(primary, secondary);
            return new CinematicEvent(CinematicKind.TITLE, primary, secondary, List.of(), List.of(), subtitleStart, totalTicks, 0);
        }

        private static CinematicEvent dialogue(String speaker, List<String> lines) {
            return dialogue(speaker, lines, BossCinematics.DIALOGUE_CHAR_INTERVAL, BossCinematics.DIALOGUE_LINE_HOLD_TICKS, BossCinematics.DIALOGUE_LINE_GAP_TICKS);
        }

        private static CinematicEvent dialogue(String speaker, List<String> lines, int charInterval, int lineHoldTicks, int lineGapTicks) {
            List<Integer> lineStarts = new ArrayList<>(lines.size());
            int currentTick = BossCinematics.TITLE_START_TICK;
            for (String line : lines) {
                lineStarts.add(currentTick);
                // Empty lines still take at least one character interval so each line gets its own
                // start tick.
                currentTick += Math.max(1, line.length()) * charInterval;
                currentTick += lineHoldTicks + lineGapTicks;
            }
            // Total adds the start delay again after the last line, giving lead-in and tail time.
            // The speaker goes in primary; secondary is empty.
            return new CinematicEvent(CinematicKind.DIALOGUE, speaker, "", List.copyOf(lines), lineStarts, 0, currentTick + BossCinematics.TITLE_START_TICK, charInterval);
        }

        private int overlayAlpha() {
            // Fades in over 12 ticks to alpha 220; at tick 6 that is 110.
            int fadeIn = Mth.clamp((int) (220.0F * Math.min(1.0F, this.tick / 12.0F)), 0, 220);
            // Fades out over the last 10 ticks at 22 per tick; 4 ticks left gives 88.
            int fadeOut = this.totalTicks - this.tick < 10 ? Mth.clamp((this.totalTicks - this.tick) * 22, 0, 220) : 220;
            return Math.min(fadeIn, fadeOut);
        }

        private int visiblePrimaryCharacters() {
            return Math.min(this.primary.length(), Math.max(0, (this.tick - BossCinematics.TITLE_START_TICK) / BossCinematics.TITLE_CHAR_INTERVAL));
        }

        private int visibleSecondaryCharacters() {
            return Math.min(this.secondary.length(), Math.max(0, (this.tick - this.subtitleStartTick) / BossCinematics.TITLE_CHAR_INTERVAL));
        }

        /**
         * Returns the latest line that has started, or -1 before the first start.
         */
        private int currentDialogueLineIndex() {
            for (int i = this.lineStartTicks.size() - 1; i >= 0; i--) {
                if (this.tick >= this.lineStartTicks.get(i)) {
                    return i;
                }
            }
            return -1;
        }

        private int visibleDialogueCharacters(int lineIndex) {
            int startTick = this.lineStartTicks.get(lineIndex);
            // Interval is kept at least 1 so a zero from the payload cannot divide by zero.
            return Math.min(this.lines.get(lineIndex).length(), Math.max(0, (this.tick - startTick) / Math.max(1, this.dialogueCharInterval)));
        }
    }

    static void queueTitle(String primary, String secondary) {
        QUEUED_EVENTS.addLast(CinematicEvent.title(primary, secondary));
    }

    static void queueDialogue(String speaker, List<String> lines) {
        QUEUED_EVENTS.addLast(CinematicEvent.dialogue(speaker, lines));
    }

    static void queueDialogue(String speaker, List<String> lines, int charInterval, int lineHoldTicks, int lineGapTicks) {
        QUEUED_EVENTS.addLast(CinematicEvent.dialogue(speaker, lines, charInterval, lineHoldTicks, lineGapTicks));
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // A new event starts only after the previous one ends, so overlays never overlap.
        if (activeEvent == null && !QUEUED_EVENTS.isEmpty()) {
            activeEvent = QUEUED_EVENTS.removeFirst();
        }

        if (activeEvent == null) {
            return;
        }

        activeEvent.tick++;
        // The event lasts totalTicks + 1 client ticks before it is dropped.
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
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();

        int overlayAlpha = activeEvent.overlayAlpha();
        // Alpha-only colour: a black overlay with the faded alpha in the top byte.
        guiGraphics.fill(0, 0, width, height, overlayAlpha << 24);

        if (activeEvent.kind == CinematicKind.TITLE) {
            renderTitle(minecraft, guiGraphics, width, height, activeEvent);
        } else {
            renderDialogue(minecraft, guiGraphics, width, height, activeEvent);
        }
    }

    private void renderTitle(Minecraft minecraft, GuiGraphics guiGraphics, int width, int height, CinematicEvent event) {
        int primaryVisible = event.visiblePrimaryCharacters();
        int secondaryVisible = event.visibleSecondaryCharacters();
        if (primaryVisible <= 0 && secondaryVisible <= 0) {
            return;
        }

        if (primaryVisible > 0) {
            Component primary = styledTitle(event.primary.substring(0, primaryVisible));
            drawScaledCentered(guiGraphics, minecraft.font, primary, width / 2, height / 2 - 48, PRIMARY_TITLE_SCALE, width - 40, 0xF2ECE5, 0x6D1515);
        }
        if (secondaryVisible > 0) {
            Component secondary = styledTitle(event.secondary.substring(0, secondaryVisible));
            drawScaledCentered(guiGraphics, minecraft.font, secondary, width / 2, height / 2 + 12, SECONDARY_TITLE_SCALE, width - 40, 0xE2D6CB, 0x571010);
        }
    }

    private void renderDialogue(Minecraft minecraft, GuiGraphics guiGraphics, int width, int height, CinematicEvent event) {
        Font font = minecraft.font;
        int lineIndex = event.currentDialogueLineIndex();
        // Empty dialogue has no start ticks and so draws only the overlay.
        if (lineIndex < 0 || lineIndex >= event.lines.size()) {
            return;
        }

        int visibleCharacters = event.visibleDialogueCharacters(lineIndex);
        if (visibleCharacters <= 0) {
            return;
        }

        String lineText = event.lines.get(lineIndex);
        Component speaker = Component.literal(event.primary);
        Component line = Component.literal(lineText.substring(0, Math.min(lineText.length(), visibleCharacters)));

        guiGraphics.fill(24, height - 108, width - 24, height - 28, 0xA0120B0B);
        guiGraphics.fill(30, height - 102, width - 30, height - 34, 0x601B0909);
        guiGraphics.drawCenteredString(font, speaker, width / 2, height - 96, 0xF1D3D0);
        guiGraphics.drawCenteredString(font, line, width / 2, height - 72, 0xF5F0EA);
    }

    private void drawScaledCentered(GuiGraphics guiGraphics, Font font, Component text, int centerX, int y, float scale, int availableWidth, int color, int shadowColor) {
        int textWidth = Math.max(1, font.width(text));
        // Shrink the text so it never exceeds the available width
        float fittedScale = Math.min(scale, availableWidth / (float) textWidth);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().scale(fittedScale, fittedScale, 1.0F);
        // Coordinates are divided by the scale so the pushed scale maps them back to the intended
        // screen point.
        float scaledCenterX = centerX / fittedScale;
        float scaledY = y / fittedScale;
        int drawX = Mth.floor(scaledCenterX - textWidth / 2.0F);
        int drawY = Mth.floor(scaledY);
        // Two offset copies under the main text make a layered shadow; the drop shadow flag is
        // off.
        guiGraphics.drawString(font, text, drawX + 2, drawY + 2, shadowColor, false);
        guiGraphics.drawString(font, text, drawX + 1, drawY + 1, 0x1F0505, false);
        guiGraphics.drawString(font, text, drawX, drawY, color, false);
        guiGraphics.pose().popPose();
    }

    private Component styledTitle(String text) {
        return Component.literal(text).withStyle(style -> style.withFont(TITLE_FONT));
    }
}
