// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener, written from the mod's calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }
}
