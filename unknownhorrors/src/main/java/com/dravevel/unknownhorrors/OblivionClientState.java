/*
 * Drives a client-side reveal: startReveal sets a tick counter to 0, the tick handler advances it
 * each client tick and resets it to -1 after 220, and the GUI render handler uses it to fade in a
 * white overlay over 45 ticks, then type a fixed message two ticks per character from tick 56. The
 * handlers are instance methods, so an instance must be registered on an event bus.
 */
package com.dravevel.unknownhorrors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

final class OblivionClientState {
    private static final String MESSAGE = "Your world has been changed";
    private static final int FADE_TICKS = 45;
    private static final int TYPE_START_TICK = 56;
    private static final int TICKS_PER_CHARACTER = 2;
    private static final int TOTAL_REVEAL_TICKS = 220;

    private static boolean oblivionModeEnabled;
    /**
     * -1 means no reveal is active, and both handlers return early on any negative value.
     */
    private static int revealTick = -1;

    static boolean isOblivionModeEnabled() {
        return oblivionModeEnabled;
    }

    static void syncMode(boolean enabled) {
        oblivionModeEnabled = enabled;
    }

    static void startReveal() {
        revealTick = 0;
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        if (revealTick < 0) {
            return;
        }

        revealTick++;
        // The counter resets once it reaches 221, so the overlay is drawn from tick 0 through tick
        // 220.
        if (revealTick > TOTAL_REVEAL_TICKS) {
            revealTick = -1;
        }
    }

    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        if (revealTick < 0) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // Alpha ramps linearly: tick 9 gives 9/45 = 0.2, so alpha is 51. It stays fully opaque
        // from tick 45 on.
        float whiteProgress = Math.min(1.0F, revealTick / (float) FADE_TICKS);
        int whiteAlpha = Mth.clamp((int) (whiteProgress * 255.0F), 0, 255);
        // Alpha goes in the top byte of the ARGB colour, with white in the lower 24 bits.
        guiGraphics.fill(0, 0, screenWidth, screenHeight, (whiteAlpha << 24) | 0x00FFFFFF);

        if (revealTick < TYPE_START_TICK) {
            return;
        }

        // Tick 60 gives (60-56)/2 = 2 characters. The full 27-character message shows from tick
        // 110 until the reveal ends.
        int visibleCharacters = Math.min(MESSAGE.length(), (revealTick - TYPE_START_TICK) / TICKS_PER_CHARACTER);
        // At ticks 56 and 57 the division yields 0, so no text is drawn yet.
        if (visibleCharacters <= 0) {
            return;
        }

        Component visibleText = Component.literal(MESSAGE.substring(0, visibleCharacters));
        guiGraphics.drawCenteredString(
            minecraft.font,
            visibleText,
            screenWidth / 2,
            screenHeight / 2 - 4,
            0x151515
        );
    }
}
