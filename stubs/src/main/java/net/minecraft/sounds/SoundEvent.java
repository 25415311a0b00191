// Stand-in for net.minecraft.sounds.SoundEvent, written from the mod's calls.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    /**
     * The fixed range is dropped here, while Minecraft's SoundEvent keeps it to set how far the
     * sound carries.
     */
    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, Optional.empty()); }

    public ResourceLocation getLocation() { return location; }
    @Override public String toString() { return location.toString(); }
}
