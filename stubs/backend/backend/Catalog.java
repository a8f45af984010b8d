package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** The stand-in's catalogue of voices, emotions and music, read from stubs/backend/catalog.json. */
public class Catalog {
    public List<Type> voiceTypes;
    public List<Voice> voices;
    public Map<String, Emotion> emotions;
    public String sample;
    public List<Map<String, String>> bgmTypes;
    public List<Music> bgms;
    public Rules rules;
    /** What can be bought, by the qudao the screen sends: member plans, points packs, word packs. */
    public Map<String, List<Map<String, Object>>> plans;
    public Map<String, String> wxConfig;
    /** Media that share links name: /share/<id> in any link's path. */
    public List<Map<String, Object>> shares;
    public List<Map<String, String>> videoTypes;
    public List<Map<String, String>> hotVideos;
    /** Sample scripts by category, each read by one of the voices. */
    public List<Map<String, Object>> samples;

    public static class Type {
        public String uuid;
        public String type_name;
    }

    public static class Voice {
        public String uuid;
        public String name_dubber;
        public String desc_dubber;
        public String espeak;
        public List<String> types;
        public int words_up;
        public boolean vip;
        public List<String> emotions;
    }

    public static class Emotion {
        public String desc;
        public int speed;
        public int pitch;
        public int volume;
    }

    public static class Music {
        public String uuid;
        public String bgm_title;
        public String bgm_from;
        public String type;
        public int[] notes;
        public int seconds;
    }

    public static class Rules {
        public int freeWordsPerDay;
        public int longText;
    }

    static Catalog load() throws IOException {
        Path file = Paths.get(System.getProperty("doudi.catalog", "stubs/backend/catalog.json"));
        return new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Catalog.class);
    }

    public Voice voice(String uuid) {
        for (Voice voice : voices) {
            if (voice.uuid.equals(uuid)) {
                return voice;
            }
        }
        return null;
    }

    /** The named emotion, the default one for a name it does not know. */
    public Emotion emotion(String name) {
        return emotions.getOrDefault(name, emotions.get("默认"));
    }

    public Music music(String uuid) {
        for (Music music : bgms) {
            if (music.uuid.equals(uuid)) {
                return music;
            }
        }
        return null;
    }
}
