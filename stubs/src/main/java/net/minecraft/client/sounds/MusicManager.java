// Stand-in for net.minecraft.client.sounds.MusicManager, written from the mod's calls.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;

public class MusicManager {
    /** A sound file the game would play for an event: its name (namespace:path under sounds/, no .ogg) and whether it streams. */
    public record Track(String name, boolean stream) {}

    private static final Map<String, Map<String, List<Track>>> SOUNDS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private Music current;
    private Track track;
    /**
     * Records every start, repeats included, which the game's music manager does not keep.
     */
    public final List<Music> started = new ArrayList<>();

    public void startPlaying(Music music) {
        current = music;
        track = pick(music.getEvent().value().getLocation());
        started.add(music);
    }

    public void stopPlaying(Music music) {
        if (current != null && current.equals(music)) {
            current = null;
            track = null;
        }
    }

    public boolean isPlayingMusic(Music music) { return current != null && current.equals(music); }
    public Music getCurrentMusic() { return current; }
    /** The sound being streamed for the current music; null when its event has no sound (the game plays silence). */
    public Track getCurrentTrack() { return track; }

    /**
     * As the game's sound manager: the event's entry in its namespace's sounds.json, files that exist, one
     * picked by weight. The stand-in carries none of the game's own assets, so a minecraft event plays as itself.
     */
    private static Track pick(ResourceLocation event) {
        if (event.getNamespace().equals("minecraft")) return new Track(event.toString(), true);
        List<Track> tracks = SOUNDS.computeIfAbsent(event.getNamespace(), MusicManager::load).getOrDefault(event.getPath(), List.of());
        return tracks.isEmpty() ? null : tracks.get(RANDOM.nextInt(tracks.size()));
    }

    private static Map<String, List<Track>> load(String namespace) {
        Map<String, List<Track>> events = new HashMap<>();
        ClassLoader loader = MusicManager.class.getClassLoader();
        String path = "assets/" + namespace + "/sounds.json";
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        JsonObject def = e.getValue().getAsJsonObject();
                        List<Track> tracks = events.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                        if (def.has("replace") && def.get("replace").getAsBoolean()) tracks.clear();
                        for (JsonElement s : def.getAsJsonArray("sounds")) {
                            JsonObject o = s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
                            // Entries of type event, which the game follows to another event's
                            // sounds, are read here as file names.
                            ResourceLocation name = ResourceLocation.parse(s.isJsonObject() ? o.get("name").getAsString() : s.getAsString());
                            if (loader.getResource("assets/" + name.getNamespace() + "/sounds/" + name.getPath() + ".ogg") == null) continue;
                            int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
                            for (int i = 0; i < weight; i++) tracks.add(new Track(name.toString(), o.has("stream") && o.get("stream").getAsBoolean()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read " + path, e);
        }
        return events;
    }
}
