// Stand-in for net.neoforged.neoforge.registries.DeferredHolder, written from the mod's calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements net.minecraft.core.Holder<R>, java.util.function.Supplier<T> {
    private final ResourceLocation id;
    private T value;

    /**
     * Ignores the registry key, which NeoForge keeps for the holder's resource key.
     */
    public DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) { this.value = value; }
    public ResourceLocation getId() { return id; }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry object not present: " + id);
        }
        return value;
    }

    @Override
    public R value() { return get(); }
}
