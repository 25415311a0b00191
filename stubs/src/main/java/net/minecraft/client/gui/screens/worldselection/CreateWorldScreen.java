// Stand-in for net.minecraft.client.gui.screens.worldselection.CreateWorldScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends net.minecraft.client.gui.screens.Screen {
    private static final String[] DIFFICULTIES = {"Peaceful", "Easy", "Normal", "Hard"};
    private static final String[] GAME_MODES = {"Survival", "Hardcore", "Creative"};

    private final Screen lastScreen;
    private int difficulty = 2;
    private int gameMode;
    public long seed;

    public CreateWorldScreen(Screen lastScreen) {
        super(Component.literal("Create New World"));
        this.lastScreen = lastScreen;
    }

    public String getDifficulty() { return DIFFICULTIES[difficulty]; }
    public String getGameMode() { return GAME_MODES[gameMode]; }

    @Override
    protected void init() {
        int left = width / 2 - 155;
        addRenderableWidget(Button.builder(Component.literal("Game Mode: " + getGameMode()), b -> {
            gameMode = (gameMode + 1) % GAME_MODES.length;
            b.setMessage(Component.literal("Game Mode: " + getGameMode()));
        }).bounds(left, 100, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Difficulty: " + getDifficulty()), b -> {
            difficulty = (difficulty + 1) % DIFFICULTIES.length;
            b.setMessage(Component.literal("Difficulty: " + getDifficulty()));
        }).bounds(left + 160, 100, 150, 20).build());
        // The game builds the new world from the chosen game mode, difficulty and other settings;
        // this stub starts it from the seed alone, so the two cycling buttons above change only
        // their own labels.
        addRenderableWidget(Button.builder(Component.literal("Create New World"), b -> IntegratedServer.createWorld(seed)).bounds(left, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> minecraft.setScreen(lastScreen)).bounds(left + 160, height - 28, 150, 20).build());
    }
}
