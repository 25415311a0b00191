// Stand-in for net.minecraft.tags.TagKey, written from the mod's calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Membership is read straight from tag JSON files on the classpath and cached for good, while
 * Minecraft fills tags from loaded data packs into its registries.
 */
public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    public boolean contains(T value) {
        Registry<T> reg = BuiltInRegistries.registry(registry);
        ResourceLocation id = reg == null || value == null ? null : reg.getKey(value);
        return id != null && containsId(id);
    }

    public boolean containsId(ResourceLocation id) { return CACHE.computeIfAbsent(this, k -> resolve(location, new HashSet<>())).contains(id); }

    private Set<ResourceLocation> resolve(ResourceLocation tag, Set<ResourceLocation> visiting) {
        // A tag met again gives an empty set, so a cycle is silently cut, where Minecraft reports
        // a circular tag reference as an error.
        if (!visiting.add(tag)) return Collections.emptySet();
        Set<ResourceLocation> out = new HashSet<>();
        String path = "data/" + tag.getNamespace() + "/tags/" + registry.location().getPath() + "/" + tag.getPath() + ".json";
        try {
            for (URL url : Collections.list(TagKey.class.getClassLoader().getResources(path))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (entry.startsWith("#")) out.addAll(resolve(ResourceLocation.parse(entry.substring(1)), visiting));
                        else out.add(ResourceLocation.parse(entry));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Failed to read tag file " + path, e);
        }
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof TagKey<?> t && t.registry.equals(registry) && t.location.equals(location); }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
