// Stand-in for net.minecraft.nbt.NbtOps, written from the mod's calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    public Tag createString(String value) { return StringTag.valueOf(value); }

    /**
     * Keeps each number's own tag type, while Minecraft's NbtOps turns every number into a double
     * tag.
     */
    public Tag createNumeric(Number value) {
        if (value instanceof Float f) return NumericTag.valueOf(f);
        if (value instanceof Double d) return NumericTag.valueOf(d);
        if (value instanceof Long l) return NumericTag.valueOf(l);
        if (value instanceof Byte b) return NumericTag.valueOf(b);
        if (value instanceof Short s) return NumericTag.valueOf(s);
        return NumericTag.valueOf(value.intValue());
    }

    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<List<Tag>> getList(Tag input) {
        if (!(input instanceof ListTag list)) return DataResult.error(() -> "Not a list: " + input);
        List<Tag> out = new ArrayList<>();
        list.forEach(out::add);
        return DataResult.success(out);
    }

    public DataResult<Tag> get(Tag input, String key) {
        if (input instanceof CompoundTag c && c.contains(key)) return DataResult.success(c.get(key));
        return DataResult.error(() -> "No key " + key + " in " + input);
    }

    @Override public String toString() { return "NBT"; }
}
