// Stand-in for net.minecraft.network.chat.Style, written from the mod's calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class), null);

    private final Integer color;
    private final Set<ChatFormatting> formats;
    private final ResourceLocation font;

    private Style(Integer color, Set<ChatFormatting> formats, ResourceLocation font) {
        this.color = color;
        this.formats = formats;
        this.font = font;
    }

    public Style withColor(Integer rgb) { return new Style(rgb, formats, font); }
    public Style withColor(ChatFormatting f) { return withColor(f == null ? null : f.getColor()); }
    public Style withFont(ResourceLocation f) { return new Style(color, formats, f); }

    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f.isColor()) return withColor(f);
        Set<ChatFormatting> set = EnumSet.noneOf(ChatFormatting.class);
        set.addAll(formats);
        set.add(f);
        return new Style(color, set, font);
    }

    /**
     * A RESET clears only the formats before it, and later ones still apply, while Minecraft's
     * returns the empty style at once.
     */
    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    @Override public boolean equals(Object o) { return o instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats) && Objects.equals(s.font, font); }
    @Override public int hashCode() { return Objects.hash(color, formats, font); }
    @Override public String toString() { return "Style{color=" + color + ", formats=" + formats + ", font=" + font + "}"; }
}
