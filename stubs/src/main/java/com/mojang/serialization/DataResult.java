// Stand-in for com.mojang.serialization.DataResult, written from the mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * Reads the message immediately, where the real class keeps the supplier and reads it only
     * when asked.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public boolean isSuccess() { return message == null; }
    public boolean isError() { return message != null; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> f) { return isSuccess() ? f.apply(value) : new DataResult<>(null, message); }

    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(message);
        return value;
    }

}
