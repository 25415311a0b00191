// Stand-in for net.minecraft.client.sounds.MusicManager, written from the mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.sounds.Music;

public class MusicManager {
    private Music current;
    public final List<Music> started = new ArrayList<>();

    public void startPlaying(Music music) {
        current = music;
        started.add(music);
    }

    public void stopPlaying(Music music) {
        if (current != null && current.equals(music)) {
            current = null;
        }
    }

    public boolean isPlayingMusic(Music music) { return current != null && current.equals(music); }
    public Music getCurrentMusic() { return current; }
}
