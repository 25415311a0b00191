// Stand-in for net.minecraft.network.chat.Component, written from the mod's calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
}
