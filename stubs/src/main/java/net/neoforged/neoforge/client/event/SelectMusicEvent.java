// Stand-in for net.neoforged.neoforge.client.event.SelectMusicEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.Music;

public class SelectMusicEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private Music music;

    public SelectMusicEvent(Music originalMusic) {
        this.music = originalMusic;
    }

    public Music getMusic() { return music; }

    public void overrideMusic(Music music) {
        this.music = music;
        setCanceled(true);
    }
}
