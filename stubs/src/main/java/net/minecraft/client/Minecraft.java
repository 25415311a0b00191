// Stand-in for net.minecraft.client.Minecraft, written from the mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.sounds.Music;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public Music situationalMusic;
    private final Window window = new Window(854, 480, 2);
    private final MusicManager musicManager = new MusicManager();

    /**
     * Built lazily on first call; in Minecraft the instance is set when the game itself is
     * constructed.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public static synchronized void reset() { instance = new Minecraft(); }
    public Window getWindow() { return window; }
    public MusicManager getMusicManager() { return musicManager; }

    /**
     * Only assigns and initialises; Minecraft also removes the old screen, fires an opening event
     * and replaces null with a title or death screen.
     */
    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(newScreen));
        }
    }

    public void tick() {
        gui.tick();
        SelectMusicEvent select = NeoForge.EVENT_BUS.post(new SelectMusicEvent(situationalMusic));
        Music music = select.getMusic();
        if (music != null && !musicManager.isPlayingMusic(music)) {
            musicManager.startPlaying(music);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public GuiGraphics render(int mouseX, int mouseY, float partialTick) {
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (level != null && player != null) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        }
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
        }
        return graphics;
    }
}
