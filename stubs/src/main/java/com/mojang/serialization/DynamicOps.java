// Stand-in for com.mojang.serialization.DynamicOps, written from the mod's calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createString(String value);
    T createNumeric(Number value);
    T createList(Stream<T> values);
    T createMap(Map<String, T> values);
    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    DataResult<List<T>> getList(T input);
    DataResult<T> get(T input, String key);

    default T createFloat(float value) { return createNumeric(value); }
}
