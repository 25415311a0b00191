// Stand-in for net.minecraft.network.codec.ByteBufCodecs, written from the mod's calls.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    /**
     * Typed on RegistryFriendlyByteBuf, while Minecraft's BOOL works on any ByteBuf.
     */
    StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(RegistryFriendlyByteBuf buffer) { return buffer.readBoolean(); }
        public void encode(RegistryFriendlyByteBuf buffer, Boolean value) { buffer.writeBoolean(value); }
    };
}
