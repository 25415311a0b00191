// Stand-in for net.minecraft.sounds.Music, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class Music {
    private final Holder<SoundEvent> event;

    /**
     * The delays and the replace flag are dropped here, while Minecraft's Music keeps them.
     */
    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
    }

    public Holder<SoundEvent> getEvent() { return event; }
    @Override public String toString() { return "Music[" + event.value() + "]"; }
}
