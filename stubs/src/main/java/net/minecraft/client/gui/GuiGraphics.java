// Stand-in for net.minecraft.client.gui.GuiGraphics, written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.joml.Vector3f;

public class GuiGraphics {
    public record DrawnString(String text, int x, int y, int color, boolean shadow, float screenX, float screenY, float scale) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public final List<DrawnString> strings = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public PoseStack pose() { return pose; }

    /**
     * Records rectangles in fills instead of drawing them.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = pose.transform(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = pose.transform(Math.max(x1, x2), Math.max(y1, y2));
        // Transformed corners are rounded to whole pixels, where Minecraft keeps float vertices.
        fills.add(new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector3f at = pose.transform(x, y);
        // Strings are stored, not rendered, and the recorded scale is the pose's x scale alone.
        strings.add(new DrawnString(text, x, y, color, shadow, at.x, at.y, pose.pose().m00()));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }
}
