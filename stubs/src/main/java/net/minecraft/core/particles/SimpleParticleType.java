// Stand-in for net.minecraft.core.particles.SimpleParticleType, written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType implements ParticleOptions {
    private final ParticleType<SimpleParticleType> type;

    public SimpleParticleType(ResourceLocation id) { this.type = new ParticleType<>(id); }

    /**
     * In the game SimpleParticleType is itself the ParticleType and returns this; here a separate
     * object comes back.
     */
    public ParticleType<SimpleParticleType> getType() { return type; }
    @Override public String toString() { return type.toString(); }
}
