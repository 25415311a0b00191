/*
 * Checks the Oblivion and Damned world modes, from the choices on the world creation screen to
 * their effects in running worlds. Tests open a fresh `CreateWorldScreen`, press its buttons by
 * clicking fixed coordinates, and read back what `frame` drew, grouped by text colour. They then
 * create the world and check `OblivionModeSavedData`, difficulty and the natural regeneration
 * rule. Other tests check that a Damned death sticks across respawn and relogin, and that a charm
 * sequence does not carry over from one world to another.
 */
package com.dravevel.unknownhorrors;

import static com.dravevel.unknownhorrors.Game.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WorldModeTest {
    /**
     * Text fragments matched against description strings drawn under the mode labels.
     */
    private static final String DAMNED_LINE = "natural life regen disabled.";
    private static final String OBLIVION_LINE = "There will not be mercy. Unlocks the ability for custom artifacts";

    @BeforeAll
    static void start() {
        // Booted once before any test; the returned game is not kept.
        Game.start();
    }

    /** J9: on CreateWorldScreen, Hard then Hardcore pressed again select OBLIVION and DAMNED; the new world starts with them. */
    @Test
    void j9WorldCreationChoices() {
        CreateWorldScreen screen = openCreateWorld();
        // Two presses on the difficulty button select OBLIVION, as the drawn label confirms.
        pressDifficulty(screen, 2);
        GuiGraphics frame = frame();
        // `drawn` joins every string drawn in exactly the colour 0xFFFF5555; here that is the
        // difficulty label alone.
        assertEquals("Difficulty: OBLIVION", drawn(frame, 0xFFFF5555));
        assertTrue(drawn(frame, 0xFFFF6A6A).contains(OBLIVION_LINE));
        pressGameMode(screen, 2);
        frame = frame();
        // Both custom labels share this colour and are joined with no separator, which gives
        // "OBLIVIONGame Mode".
        assertEquals("Difficulty: OBLIVIONGame Mode: DAMNED", drawn(frame, 0xFFFF5555));
        assertTrue(drawn(frame, 0xFFFF6A6A).endsWith(DAMNED_LINE));

        ServerLevel overworld = create(screen).overworld();
        assertTrue(OblivionModeSavedData.isEnabled(overworld));
        assertTrue(OblivionModeSavedData.isDamned(overworld));
        // An OBLIVION world runs at HARD with natural regeneration off.
        assertEquals(Difficulty.HARD, overworld.getDifficulty());
        assertFalse(overworld.getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION));
    }

    /** J10: a damned world re-asserts its rules each tick; a death makes that player a spectator on respawn and on a later login. */
    @Test
    void j10DamnedSingleLife() {
        CreateWorldScreen screen = openCreateWorld();
        // Two presses on the game mode button select DAMNED; this test never presses the
        // difficulty button.
        pressGameMode(screen, 2);
        IntegratedServer server = create(screen);
        ServerLevel overworld = server.overworld();
        ServerPlayer dana = server.login("Dana");
        ServerPlayer finn = server.login("Finn");
        // Switches to NORMAL difficulty and turns regeneration on; the next server tick must undo
        // both.
        server.setDifficulty(Difficulty.NORMAL, true);
        overworld.getGameRules().getRule(GameRules.RULE_NATURAL_REGENERATION).set(true, server);
        server.tick();
        assertEquals(Difficulty.HARD, overworld.getDifficulty());
        assertFalse(overworld.getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION));

        dana.kill();
        // Dana died, so she respawns as a spectator, and her first system message says why; Finn
        // did not die and respawns in Survival.
        ServerPlayer respawned = server.getPlayerList().respawn(dana, true);
        assertEquals(GameType.SPECTATOR, respawned.gameMode());
        assertEquals("Damned mode has claimed your only life.", respawned.systemMessages.get(0).getString());
        assertEquals(GameType.SURVIVAL, server.getPlayerList().respawn(finn, false).gameMode());

        // Data storage is saved and unloaded, and Dana's player object is removed. The new object
        // shares only her UUID, so she can only be a spectator again through what the server
        // stored under that UUID.
        overworld.getDataStorage().saveAndUnload();
        server.getPlayerList().remove(respawned);
        ServerPlayer again = new ServerPlayer(overworld, "Dana");
        again.setUUID(dana.getUUID());
        server.getPlayerList().placeNewPlayer(again);
        assertEquals(GameType.SPECTATOR, again.gameMode());
        // The new login carries exactly one system message.
        assertEquals(1, again.systemMessages.size());
    }

    /** While DAMNED is chosen the difficulty is locked; pressing past DAMNED and OBLIVION hands the presses back to the vanilla cycle. */
    @Test
    void damnedLocksDifficultyAndLeavingHandsBack() {
        CreateWorldScreen screen = openCreateWorld();
        pressGameMode(screen, 2);
        frame();
        // With DAMNED chosen, a difficulty press changes the vanilla value to "Normal" while the
        // drawn label still reads OBLIVION.
        pressDifficulty(screen, 1);
        assertEquals("Normal", screen.getDifficulty());
        assertEquals("Difficulty: OBLIVIONGame Mode: DAMNED", drawn(frame(), 0xFFFF5555));

        // One more game mode press moves past DAMNED to Creative.
        pressGameMode(screen, 1);
        assertEquals("Creative", screen.getGameMode());
        frame();
        pressDifficulty(screen, 1);
        assertEquals("Hard", screen.getDifficulty());
        GuiGraphics frame = frame();
        // No custom label is drawn in that colour any more; the vanilla "Difficulty: Hard" text is
        // drawn in its place.
        assertEquals("", drawn(frame, 0xFFFF5555));
        assertTrue(frame.strings.stream().anyMatch(s -> s.text().equals("Difficulty: Hard")));

        ServerLevel overworld = create(screen).overworld();
        assertFalse(OblivionModeSavedData.isEnabled(overworld));
        // The world created from this screen has Oblivion off and NORMAL difficulty.
        assertEquals(Difficulty.NORMAL, overworld.getDifficulty());
    }

    /** J5: a charm sequence under way when the world is left does not go on in the next world loaded. */
    @Test
    void charmSequenceStaysInItsWorld() {
        // Two separate worlds, made with `createWorld(2L)` and `createWorld(3L)`. Ash uses the
        // charm in the first, and one tick passes before the second is made.
        IntegratedServer first = IntegratedServer.createWorld(2L);
        ServerPlayer ash = first.login("Ash");
        ash.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHARM_OF_OBLIVION.get()));
        ash.useItem(InteractionHand.MAIN_HAND);
        first.tick();
        IntegratedServer second = IntegratedServer.createWorld(3L);
        // 600 ticks in the second world give a leftover sequence time to act before the check.
        for (int i = 0; i < 600; i++) {
            second.tick();
        }
        assertFalse(OblivionModeSavedData.isEnabled(second.overworld()));
    }

    private static CreateWorldScreen openCreateWorld() {
        // The screen is built with a null parent and made the current screen.
        CreateWorldScreen screen = new CreateWorldScreen(null);
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    private static void pressGameMode(CreateWorldScreen screen, int times) {
        // Clicks the game mode button at 150 left of centre and y 105; `pressDifficulty` clicks 10
        // right of centre on the same row.
        click(screen, screen.width / 2 - 150, 105, times);
    }

    private static void pressDifficulty(CreateWorldScreen screen, int times) {
        click(screen, screen.width / 2 + 10, 105, times);
    }

    private static IntegratedServer create(CreateWorldScreen screen) {
        // Clicks the create button, 150 left of centre and 23 above the bottom edge, then takes
        // whatever server is running afterwards.
        click(screen, screen.width / 2 - 150, screen.height - 23, 1);
        return (IntegratedServer) ServerLifecycleHooks.getCurrentServer();
    }

    private static void click(CreateWorldScreen screen, int x, int y, int times) {
        for (int i = 0; i < times; i++) {
            // Button 0 is the left mouse button, pressed once per repetition.
            screen.mouseClicked(x, y, 0);
        }
    }

    private static String drawn(GuiGraphics graphics, int color) {
        // Joins, in drawing order and with no separator, every string drawn in exactly the given
        // ARGB colour; the result is empty when none match.
        return graphics.strings.stream().filter(s -> s.color() == color).map(GuiGraphics.DrawnString::text).collect(Collectors.joining());
    }
}
