// Stand-in for net.minecraft.world.item.ItemDisplayContext, written from the mod's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED;

    public static final Codec<ItemDisplayContext> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemDisplayContext input) { return DataResult.success(ops.createString(input.getSerializedName())); }

        public <T> DataResult<ItemDisplayContext> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                for (ItemDisplayContext c : values()) if (c.getSerializedName().equals(name)) return DataResult.success(c);
                return DataResult.error(() -> "Unknown item display context: " + name);
            });
        }
    };

    /**
     * Lowercased constant names give third_person_left_hand, whereas the game serializes the hand
     * contexts as thirdperson_lefthand, firstperson_righthand and so on.
     */
    public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
