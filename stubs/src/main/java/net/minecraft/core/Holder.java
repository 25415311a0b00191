// Stand-in for net.minecraft.core.Holder, written from the mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    default boolean is(Holder<T> other) { return other != null && (other == this || value() == other.value()); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {}

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public T value() { return value; }
        public ResourceKey<T> key() { return key; }
        @Override public String toString() { return "Reference{" + key.location() + "=" + value + "}"; }
    }
}
