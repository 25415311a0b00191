// Stand-in for com.mojang.math.Transformation, written from the mod's calls.
package com.mojang.math;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {
    public static final Codec<Transformation> EXTENDED_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Transformation t) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("translation", floats(ops, t.translation.x, t.translation.y, t.translation.z));
            map.put("left_rotation", floats(ops, t.leftRotation.x, t.leftRotation.y, t.leftRotation.z, t.leftRotation.w));
            map.put("scale", floats(ops, t.scale.x, t.scale.y, t.scale.z));
            map.put("right_rotation", floats(ops, t.rightRotation.x, t.rightRotation.y, t.rightRotation.z, t.rightRotation.w));
            return DataResult.success(ops.createMap(map));
        }

        public <T> DataResult<Transformation> parse(DynamicOps<T> ops, T input) {
            try {
                // Rotations are read only as four-number lists; Minecraft's codec also accepts an
                // axis-angle object.
                float[] tr = read(ops, input, "translation", 3), lr = read(ops, input, "left_rotation", 4);
                float[] sc = read(ops, input, "scale", 3), rr = read(ops, input, "right_rotation", 4);
                return DataResult.success(new Transformation(new Vector3f(tr), new Quaternionf(lr[0], lr[1], lr[2], lr[3]),
                        new Vector3f(sc), new Quaternionf(rr[0], rr[1], rr[2], rr[3])));
            } catch (IllegalStateException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    /**
     * Only the four parts are kept; Minecraft's class also holds the composed matrix.
     */
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = translation != null ? new Vector3f(translation) : new Vector3f();
        this.leftRotation = leftRotation != null ? new Quaternionf(leftRotation) : new Quaternionf();
        this.scale = scale != null ? new Vector3f(scale) : new Vector3f(1.0F, 1.0F, 1.0F);
        this.rightRotation = rightRotation != null ? new Quaternionf(rightRotation) : new Quaternionf();
    }

    public Vector3f getScale() { return new Vector3f(scale); }

    private static <T> T floats(DynamicOps<T> ops, float... values) {
        Stream.Builder<T> b = Stream.builder();
        for (float v : values) b.add(ops.createFloat(v));
        return ops.createList(b.build());
    }

    private static <T> float[] read(DynamicOps<T> ops, T input, String key, int size) {
        List<T> list = ops.get(input, key).flatMap(ops::getList).getOrThrow();
        if (list.size() != size) throw new IllegalStateException(key + " needs " + size + " values, got " + list.size());
        float[] out = new float[size];
        for (int i = 0; i < size; i++) out[i] = ops.getNumberValue(list.get(i)).getOrThrow().floatValue();
        return out;
    }

}
