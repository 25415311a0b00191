/*
 * Adds two extra world-creation modes to the create-world screen by swapping its difficulty and
 * game mode buttons for proxy buttons. On screen init the real buttons are found by their label
 * text and replaced, and the pair is stored in `BINDINGS` under that screen. Each proxy press goes
 * to `handlePress`, which either advances the real button or toggles the Oblivion or Damned flag
 * in `WorldModeSelectionState`. On every render the proxies are re-synced from the real buttons,
 * their labels are drawn over them (wavy red for the extra modes), and a description of the active
 * extra mode is drawn near the bottom.
 */
package com.dravevel.unknownhorrors;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

final class WorldCreationModeClientHandler {
    private static final String[] OBLIVION_DESCRIPTION = {
        "Burdened with the mark of the damned, all mobs will be 1.5x as bulky,",
        "damaging, and have their entire ai rewritten to be more unforgiving.",
        "The most difficult bosses in all of minecraft modding included.",
        "There will not be mercy. Unlocks the ability for custom artifacts",
        "to be crafted."
    };

    private static final String[] DAMNED_DESCRIPTION = {
        "For those who either are masochistic, or out of their mind,",
        "This mode is locked to Oblivion mode, with only one life, and",
        "natural life regen disabled."
    };

    /**
     * Weak keys let a closed screen's entry be collected with no explicit removal; an entry exists
     * only for screens where at least one button was found.
     */
    private static final Map<Screen, ScreenBindings> BINDINGS = new WeakHashMap<>();

    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        if (!isCreateWorldScreen(event.getScreen())) {
            return;
        }

        AbstractButton difficultyButton = null;
        AbstractButton gameModeButton = null;

        // The first button whose lowercased label contains each phrase wins, and a button taken as
        // difficulty is not also tested for game mode.
        for (GuiEventListener listener : List.copyOf(event.getListenersList())) {
            if (!(listener instanceof AbstractButton button)) {
                continue;
            }

            String message = button.getMessage().getString().toLowerCase(Locale.ROOT);
            if (difficultyButton == null && message.contains("difficulty")) {
                difficultyButton = button;
                continue;
            }

            if (gameModeButton == null && message.contains("game mode")) {
                gameModeButton = button;
            }
        }

        // With neither button found, nothing is stored, so the render hook returns early for this
        // screen.
        if (difficultyButton == null && gameModeButton == null) {
            return;
        }

        ButtonPair difficultyPair = difficultyButton == null ? null :
                replaceButton(event, difficultyButton, ButtonKind.DIFFICULTY);
        ButtonPair gameModePair = gameModeButton == null ? null :
                replaceButton(event, gameModeButton, ButtonKind.GAME_MODE);

        BINDINGS.put(event.getScreen(), new ScreenBindings(difficultyPair, gameModePair));
    }

    @SubscribeEvent
    public void onScreenRender(ScreenEvent.Render.Post event) {
        ScreenBindings bindings = BINDINGS.get(event.getScreen());
        if (bindings == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // Adding the partial tick keeps the wave smooth between ticks; the game mode label gets a
        // phase offset of 2 so the two labels do not ripple in step.
        float time = minecraft.gui.getGuiTicks() + event.getPartialTick();

        if (bindings.difficulty() != null) {
            // Syncing before drawing keeps the proxy on the real button's current position and
            // visibility, since only the real button is laid out by the screen.
            syncProxy(bindings.difficulty());
            drawButtonLabel(graphics, font, bindings.difficulty(), time);
        }

        if (bindings.gameMode() != null) {
            syncProxy(bindings.gameMode());
            drawButtonLabel(graphics, font, bindings.gameMode(), time + 2.0F);
        }

        String[] description = resolveDescription(bindings);
        if (description == null) {
            return;
        }

        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        // The block starts 70 px above the bottom with 11 px per line, so Oblivion's five lines
        // run from height-70 to height-26.
        int startY = height - 70;
        for (int i = 0; i < description.length; i++) {
            drawCenteredWaveText(graphics, font, description[i], width / 2, startY + i * 11, time + i * 1.35F,
                    0xFFFF6A6A, 0xFF3A0000);
        }
    }

    // Swaps the vanilla button for a proxy so presses can be intercepted
    private static ButtonPair replaceButton(ScreenEvent.Init.Post event, AbstractButton original, ButtonKind kind) {
        // The proxy has an empty label because `drawButtonLabel` paints the text over it after the
        // screen renders.
        Button proxy = Button.builder(Component.empty(), button -> handlePress(kind, original))
                .bounds(original.getX(), original.getY(), original.getWidth(), original.getHeight())
                .build();

        // Once the real button is removed from the listeners, only the proxy receives clicks, and
        // the real one is pressed only through `handlePress`.
        event.removeListener(original);
        event.addListener(proxy);
        return new ButtonPair(kind, original, proxy);
    }

    private static void handlePress(ButtonKind kind, AbstractButton original) {
        // While Damned is set, difficulty is locked. Otherwise Oblivion acts as an extra step
        // after Hard: on Hard a press sets Oblivion instead of cycling, and the next press clears
        // it and advances the real button.
        if (kind == ButtonKind.DIFFICULTY) {
            if (WorldModeSelectionState.isDamnedSelected()) {
                return;
            }
            if (WorldModeSelectionState.isOblivionSelected()) {
                WorldModeSelectionState.setOblivionSelected(false);
                original.onPress();
                return;
            }
            if (isHardDifficulty(original)) {
                WorldModeSelectionState.setOblivionSelected(true);
                return;
            }
            original.onPress();
            return;
        }

        // Damned is likewise an extra step after Hardcore. Leaving it clears Damned but keeps the
        // Oblivion flag that selecting Damned had set.
        if (WorldModeSelectionState.isDamnedSelected()) {
            WorldModeSelectionState.setDamnedSelected(false);
            original.onPress();
            return;
        }
        if (isHardcore(original)) {
            WorldModeSelectionState.setDamnedSelected(true);
            return;
        }
        original.onPress();
    }

    private static void syncProxy(ButtonPair pair) {
        pair.proxy().setX(pair.original().getX());
        pair.proxy().setY(pair.original().getY());
        pair.proxy().visible = pair.original().visible;
        // The difficulty proxy is greyed out while Damned is set, matching the early return in
        // `handlePress`.
        pair.proxy().active = pair.kind() == ButtonKind.DIFFICULTY
                ? pair.original().active && !WorldModeSelectionState.isDamnedSelected()
                : pair.original().active;
    }

    private static void drawButtonLabel(GuiGraphics graphics, Font font, ButtonPair pair, float time) {
        if (!pair.proxy().visible) {
            return;
        }

        // Damned forces the difficulty label to OBLIVION too, because selecting Damned also sets
        // the Oblivion flag.
        String label = pair.kind() == ButtonKind.DIFFICULTY
                ? (WorldModeSelectionState.isOblivionSelected() || WorldModeSelectionState.isDamnedSelected()
                    ? "Difficulty: OBLIVION"
                    : pair.original().getMessage().getString())
                : (WorldModeSelectionState.isDamnedSelected()
                    ? "Game Mode: DAMNED"
                    : pair.original().getMessage().getString());
        int centerX = pair.proxy().getX() + pair.proxy().getWidth() / 2;
        int y = pair.proxy().getY() + pair.proxy().getHeight() / 2 - 4;
        boolean animated = pair.kind() == ButtonKind.DIFFICULTY
                ? (WorldModeSelectionState.isOblivionSelected() || WorldModeSelectionState.isDamnedSelected())
                : WorldModeSelectionState.isDamnedSelected();

        if (animated) {
            drawCenteredWaveText(graphics, font, label, centerX, y, time, 0xFFFF5555, 0xFF470000);
        } else {
            graphics.drawCenteredString(font, Component.literal(label), centerX, y, 0xFFFFFF);
        }
    }

    /**
     * Damned takes precedence, so the Oblivion text shows only when Damned is off and a difficulty
     * button was bound.
     */
    private static String[] resolveDescription(ScreenBindings bindings) {
        if (bindings.gameMode() != null && WorldModeSelectionState.isDamnedSelected()) {
            return DAMNED_DESCRIPTION;
        }
        if (bindings.difficulty() != null
                && !WorldModeSelectionState.isDamnedSelected()
                && WorldModeSelectionState.isOblivionSelected()) {
            return OBLIVION_DESCRIPTION;
        }
        return null;
    }

    /**
     * A label ending in "Hard" matches, while one ending in "Hardcore" does not, since that ends
     * in "core".
     */
    private static boolean isHardDifficulty(AbstractButton button) {
        return button.getMessage().getString().toLowerCase(Locale.ROOT).endsWith("hard");
    }

    private static boolean isHardcore(AbstractButton button) {
        return button.getMessage().getString().toLowerCase(Locale.ROOT).endsWith("hardcore");
    }

    private static boolean isCreateWorldScreen(Screen screen) {
        // The screen is matched by its simple class name, so a subclass with a different name is
        // not treated as the create-world screen.
        return screen.getClass().getSimpleName().equals("CreateWorldScreen");
    }

    // Draws each character on a sine wave with a four-way outline in the glow color
    private static void drawCenteredWaveText(
            GuiGraphics graphics,
            Font font,
            String text,
            int centerX,
            int y,
            float time,
            int color,
            int glowColor
    ) {
        // Starting half the text width left of center and advancing by each character's own width
        // keeps the wavy string centered like `drawCenteredString`.
        int cursor = centerX - font.width(text) / 2;

        for (int i = 0; i < text.length(); i++) {
            String character = text.substring(i, i + 1);
            // The sine is scaled by 2 and rounded, so each character sits between 2 px above and 2
            // px below the baseline; the per-index phase makes the wave travel along the text.
            int yOffset = Math.round((float) Math.sin(time * 0.25F + i * 0.55F) * 2.0F);
            graphics.drawString(font, character, cursor - 1, y + yOffset, glowColor, false);
            graphics.drawString(font, character, cursor + 1, y + yOffset, glowColor, false);
            graphics.drawString(font, character, cursor, y + yOffset - 1, glowColor, false);
            graphics.drawString(font, character, cursor, y + yOffset + 1, glowColor, false);
            // The main color is drawn last so it lands on top of the four glow copies, which are
            // offset by 1 px up, down, left and right.
            graphics.drawString(font, character, cursor, y + yOffset, color, false);
            cursor += font.width(character);
        }
    }

    private enum ButtonKind {
        DIFFICULTY,
        GAME_MODE
    }

    private record ButtonPair(ButtonKind kind, AbstractButton original, Button proxy) { }

    private record ScreenBindings(ButtonPair difficulty, ButtonPair gameMode) { }
}
