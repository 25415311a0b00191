// Stand-in for net.minecraft.world.damagesource.DamageType, written from the mod's calls.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

/**
 * Tags sit on the type here, while Minecraft keeps them in the registry.
 */
public class DamageType {
    private final String msgId;
    private final Set<TagKey<DamageType>> tags;

    public DamageType(String msgId, Set<TagKey<DamageType>> tags) {
        this.msgId = msgId;
        this.tags = Set.copyOf(tags);
    }

    public String msgId() { return msgId; }
    public boolean is(TagKey<DamageType> tag) { return tags.contains(tag); }
}
