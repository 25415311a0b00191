// Stand-in for net.minecraft.network.codec.StreamCodec, written from the mod's calls.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);
    void encode(B buffer, V value);
}
