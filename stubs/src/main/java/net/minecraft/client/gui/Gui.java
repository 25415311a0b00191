// Stand-in for net.minecraft.client.gui.Gui, written from the mod's calls.
package net.minecraft.client.gui;

public class Gui {
    private int tickCount;

    public void tick() { tickCount++; }
    public int getGuiTicks() { return tickCount; }
}
