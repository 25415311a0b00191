// Stand-in for net.minecraft.client.gui.Font, written from the mod's calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    /**
     * Every character is 6 wide, unlike Minecraft's Font, which measures each glyph.
     */
    public int width(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }
    public int width(Component text) { return width(text.getString()); }
}
