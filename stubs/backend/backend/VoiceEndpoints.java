package backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.Reply;
import backend.Backend.Request;

/** Voices, emotions, music and speech synthesis for the main dubbing screen and its pickers. */
public class VoiceEndpoints {
    private static final int PAGE = 10;

    static void register(Backend backend) {
        Catalog catalog = backend.catalog;
        Store store = backend.store;
        backend.register("getDef", request -> Reply.ok(defVoice(catalog.voices.get(0))));
        backend.register("getVoiceTable", request -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (Catalog.Type type : catalog.voiceTypes) {
                types.add(map("uuid", type.uuid, "type_name", type.type_name));
            }
            return Reply.ok(types);
        });
        backend.register("getVoiceData", request -> {
            String type = request.get("id_peiyinyuan_type");
            if (!type.isEmpty()) {
                return Reply.ok(voices(backend, request, type));
            }
            // Without a type: every type with its voices inside, as the older screens read it.
            List<Map<String, Object>> all = new ArrayList<>();
            for (Catalog.Type t : catalog.voiceTypes) {
                all.add(map("uuid", t.uuid, "type_name", t.type_name, "peiyin_List", voices(backend, request, t.uuid)));
            }
            return Reply.ok(all);
        });
        backend.register("getQingXu", request -> {
            Catalog.Voice voice = catalog.voice(request.get("id_peiyinyuan"));
            return voice == null ? Reply.fail("配音员不存在") : Reply.ok(emotions(backend, request, voice));
        });
        backend.register("isSave", request ->
                Reply.ok(favourites(store, request.get("id_user")).contains(request.get("id_peiyinyuan")) ? "1" : "0"));
        backend.register("saveVoiceData", request -> {
            if (store.users.get(request.get("id_user")) == null) {
                return Reply.fail("请先登录");
            }
            Set<String> favourites = favourites(store, request.get("id_user"));
            String voice = request.get("id_peiyinyuan");
            boolean added = favourites.add(voice);
            if (!added) {
                favourites.remove(voice);
            }
            return new Reply(Backend.OK, added ? "收藏成功" : "已取消收藏", added ? "1" : "0");
        });
        backend.register("getSyTan", request -> {
            List<Map<String, Object>> tan = new ArrayList<>();
            for (Catalog.Voice voice : catalog.voices) {
                if (voice.types.contains(catalog.voiceTypes.get(0).uuid)) {
                    Map<String, Object> item = defVoice(voice);
                    item.put("qignxu_shiting_list", emotions(backend, request, voice));
                    tan.add(item);
                }
            }
            return Reply.ok(tan);
        });
        backend.register("isCanUse", request -> Reply.ok(String.valueOf(wordsLeft(backend, request.get("id_user")))));
        backend.register("addUseLog", request -> {
            store.useLog.add(request.get("id_user") + " " + request.get("come_from"));
            return new Reply(Backend.OK, "成功", null);
        });
        backend.register("getBgTable", request -> {
            List<Map<String, String>> types = new ArrayList<>(catalog.bgmTypes);
            if (!userMusic(store, request.get("id_user")).isEmpty()) {
                Map<String, String> mine = new HashMap<>();
                mine.put("id_bgm_type", MINE);
                mine.put("type_name", "我的上传");
                types.add(mine);
            }
            return Reply.ok(types);
        });
        backend.register("upLoadMusic", request -> {
            Map.Entry<String, byte[]> file = request.files.get("music");
            if (store.users.get(request.get("id_user")) == null) {
                return Reply.fail("请先登录");
            }
            if (file == null || file.getValue().length == 0) {
                return Reply.fail("请选择音乐文件");
            }
            Store.UserMusic music = new Store.UserMusic();
            music.user = request.get("id_user");
            music.title = file.getKey().replaceAll("\\.[^.]*$", "");
            File upload = backend.media.file("upload_" + music.uuid + file.getKey().replaceAll("^[^.]*", ""));
            java.nio.file.Files.write(upload.toPath(), file.getValue());
            try {
                Media.run("ffmpeg", "-y", "-loglevel", "error", "-i", upload.getPath(), backend.media.file("bgm_" + music.uuid + ".mp3").getPath());
            } catch (Exception e) {
                return Reply.fail("不是可用的音频文件");
            }
            music.seconds = (int) Media.seconds(backend.media.file("bgm_" + music.uuid + ".mp3"));
            store.userMusic.add(music);
            return new Reply(Backend.OK, "上传成功", music.uuid);
        });
        backend.register("getBgMusic", request -> {
            List<Map<String, Object>> page = new ArrayList<>();
            List<Catalog.Music> of = new ArrayList<>();
            if (request.get("id_bgm_type").equals(MINE)) {
                for (Store.UserMusic mine : userMusic(store, request.get("id_user"))) {
                    Catalog.Music music = new Catalog.Music();
                    music.uuid = mine.uuid;
                    music.bgm_title = mine.title;
                    music.bgm_from = "我的上传";
                    music.seconds = mine.seconds;
                    of.add(music);
                }
            }
            for (Catalog.Music music : catalog.bgms) {
                if (request.get("id_bgm_type").isEmpty() || music.type.equals(request.get("id_bgm_type"))) {
                    of.add(music);
                }
            }
            int first = (Math.max(1, parse(request.get("page"), 1)) - 1) * PAGE;
            for (int i = first; i < Math.min(of.size(), first + PAGE); i++) {
                Catalog.Music music = of.get(i);
                page.add(map("uuid", music.uuid, "bgm_title", music.bgm_title, "bgm_from", music.bgm_from,
                        "bgm_time", String.format("%02d:%02d", music.seconds / 60, music.seconds % 60),
                        "bgm_path", request.origin + "media/bgm/" + music.uuid + ".mp3"));
            }
            return Reply.ok(page);
        });
        backend.register("syncNewVoice", request -> synthesize(backend, request));
        backend.register("getPeiYinLog", request -> usersPage(store.records, record -> record.user, request));
        backend.register("getDuoLog", request -> usersPage(store.duoRecords, record -> record.user, request));
        backend.register("deletePeiyin", request -> {
            String user = request.get("id_user");
            Set<String> chosen = new HashSet<>(java.util.Arrays.asList(request.get("uuid").split(",")));
            boolean all = "1".equals(request.get("is_all"));
            int before = store.records.size() + store.duoRecords.size();
            if ("1".equals(request.get("type"))) {
                store.duoRecords.removeIf(r -> r.user.equals(user) && (all || chosen.contains(r.uuid)));
            } else {
                store.records.removeIf(r -> r.user.equals(user) && (all || chosen.contains(r.uuid)));
            }
            int deleted = before - store.records.size() - store.duoRecords.size();
            return deleted == 0 ? Reply.fail("记录不存在") : new Reply(Backend.OK, "删除成功", String.valueOf(deleted));
        });
        backend.register("isHaveMp4", request -> {
            String path = request.get("py_path");
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (!backend.media.file(name + ".mp3").isFile()) {
                return Reply.fail("配音文件不存在");
            }
            String format = request.get("format");
            if (!format.equals(".wav") && !format.equals(".mp4")) {
                return Reply.fail("不支持的格式");
            }
            backend.media.convert(name, format);
            return Reply.ok(request.origin + "media/" + name);
        });
    }

    /** The rules of one synthesis; the speech itself comes from espeak-ng. */
    static Reply synthesize(Backend backend, Request request) throws Exception {
        Store.User user = backend.store.users.get(request.get("id_user"));
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Catalog.Voice voice = backend.catalog.voice(request.get("id_peiyin_yuan"));
        if (voice == null) {
            return Reply.fail("配音员不存在");
        }
        String text = request.get("text");
        int words = text.replaceAll("#!?\\d+ms#", "").replaceAll("\\[[a-z]+[1-5]\\]", "").replaceAll("\\s", "").length();
        if (words < 5) {
            return Reply.fail("最少输入5个字哦");
        }
        if (words > voice.words_up) {
            return Reply.fail("该配音员单次最多合成" + voice.words_up + "字");
        }
        if (voice.vip && user.is_member != 1) {
            return new Reply("1006", "该配音员为会员专享，请开通会员", null);
        }
        boolean bought = false;
        if (user.is_member != 1 && wordsLeft(backend, user.uuid) < words) {
            if (user.zishu < words) {
                return new Reply("1009", "今日免费字数已用完", null);
            }
            bought = true;
        }
        boolean longText = words > backend.catalog.rules.longText;
        if (longText) {
            for (Store.Record record : backend.store.records) {
                if (record.user.equals(user.uuid) && record.py_state == 1) {
                    return new Reply("1004", "您有长文本正在合成中，请稍后在我的配音中查看", null);
                }
            }
        }
        if (bought) {
            user.zishu -= words;
            PayEndpoints.logAllowance(backend.store, user, "-" + words + "字", "配音消耗");
        } else {
            backend.store.wordsByDay.merge(user.uuid + " " + today(), words, Integer::sum);
        }
        Store.Record record = new Store.Record();
        record.user = user.uuid;
        record.py_text = text;
        record.id_peiyin_yuan = voice.uuid;
        record.name_dubber = voice.name_dubber;
        record.desc_dubber = voice.desc_dubber;
        record.words_up = voice.words_up;
        record.speech_rate = request.get("speech_rate");
        record.pitch_rate = request.get("pitch_rate");
        record.volume = request.get("volume");
        record.qingxu_name = request.get("qingxu_name");
        backend.store.records.add(record);
        String name = Media.newName();
        record.py_path = request.origin + "media/" + name;
        Runnable make = () -> {
            try {
                Catalog.Emotion emotion = backend.catalog.emotion(record.qingxu_name);
                File wav = backend.media.speak(name, text, voice.espeak, parse(record.speech_rate, 0) + emotion.speed,
                        parse(record.pitch_rate, 0) + emotion.pitch, parse(record.volume, 100) * emotion.volume / 100);
                File tune = request.get("id_bgm").isEmpty() ? null : mediaFile(backend, "bgm/" + request.get("id_bgm") + ".mp3");
                backend.media.toMp3(name, wav, tune, parse(request.get("bgm_yinliang"), 5));
                record.py_state = 2;
            } catch (Exception e) {
                Backend.log("synthesis failed: " + e.getMessage());
                record.py_state = 3;
            }
        };
        if (longText) {
            new Thread(make).start();
            return new Reply("1003", "长文本已提交合成，完成后可在我的配音中查看", null);
        }
        make.run();
        return record.py_state == 2 ? new Reply(Backend.OK, "合成成功", record.py_path) : Reply.fail("合成失败");
    }

    /** The page ("currPage", from 1) of the user's records, newest first. */
    private static <T> Reply usersPage(List<T> records, java.util.function.Function<T, String> owner, Request request) {
        List<T> mine = new ArrayList<>();
        for (T record : records) {
            if (owner.apply(record).equals(request.get("id_user"))) {
                mine.add(0, record);
            }
        }
        int first = (Math.max(1, parse(request.get("currPage"), 1)) - 1) * PAGE;
        if (first >= mine.size()) {
            return Reply.fail("暂无更多数据");
        }
        return Reply.ok(mine.subList(first, Math.min(mine.size(), first + PAGE)));
    }

    /** A media file by name: made now for voice previews (listen/) and music (bgm/). */
    static File mediaFile(Backend backend, String name) throws Exception {
        if (name.startsWith("listen/")) {
            String[] parts = name.substring(7, name.length() - 4).split("_");
            Catalog.Voice voice = backend.catalog.voice(parts[0]);
            Catalog.Emotion emotion = backend.catalog.emotions.get(parts.length > 1 ? parts[1] : "默认");
            String file = "listen_" + voice.uuid + "_" + (parts.length > 1 ? parts[1] : "默认");
            if (!backend.media.file(file + ".mp3").isFile()) {
                backend.media.toMp3(file, backend.media.speak(file, backend.catalog.sample, voice.espeak,
                        emotion.speed, emotion.pitch, emotion.volume), null, 0);
            }
            return backend.media.file(file + ".mp3");
        }
        if (name.startsWith("bgm/")) {
            Catalog.Music music = backend.catalog.music(name.substring(4, name.length() - 4));
            return music == null ? backend.media.file("bgm_" + name.substring(4)) : backend.media.tune("bgm_" + music.uuid, music.notes, music.seconds);
        }
        return name.contains("/") ? null : backend.media.file(name);
    }

    static int wordsLeft(Backend backend, String user) {
        Store.User u = backend.store.users.get(user);
        if (u != null && u.is_member == 1) {
            return Integer.MAX_VALUE;
        }
        return Math.max(0, backend.catalog.rules.freeWordsPerDay - backend.store.wordsByDay.getOrDefault(user + " " + today(), 0));
    }

    private static List<Map<String, Object>> voices(Backend backend, Request request, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> favourites = favourites(backend.store, request.get("id_user"));
        for (Catalog.Voice voice : backend.catalog.voices) {
            if (voice.types.contains(type) || type.equals(DUO)) {
                Map<String, Object> item = defVoice(voice);
                item.put("name", voice.name_dubber);
                item.put("url_listen", request.origin + "media/listen/" + voice.uuid + ".mp3");
                item.put("is_shoucang", favourites.contains(voice.uuid) ? 1 : 0);
                item.put("qingxu_count", voice.emotions.size());
                item.put("shiting_list", Collections.singletonList(map("url_listen", request.origin + "media/listen/" + voice.uuid + ".mp3",
                        "speech_rate", "0", "pitch_rate", "0", "volume", "100", "dubber_listen", backend.catalog.sample)));
                list.add(item);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> emotions(Backend backend, Request request, Catalog.Voice voice) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : voice.emotions) {
            Catalog.Emotion emotion = backend.catalog.emotions.get(name);
            list.add(map("uuid", voice.uuid + "_" + name, "qingxu_name", name, "qingxu_desc", emotion.desc, "qingxu_pic", "",
                    "url_listen", request.origin + "media/listen/" + voice.uuid + "_" + name + ".mp3",
                    "speech_rate", "0", "pitch_rate", "0", "volume", "100", "dubber_listen", backend.catalog.sample));
        }
        return list;
    }

    private static Map<String, Object> defVoice(Catalog.Voice voice) {
        return map("uuid", voice.uuid, "name_dubber", voice.name_dubber, "desc_dubber", voice.desc_dubber, "img_dubber", "",
                "words_up", voice.words_up, "speech_rate", "0", "pitch_rate", "0", "volume", "100");
    }

    private static final String MINE = "mine";
    /** The multi-speaker pickers' type: every voice of the catalogue. */
    private static final String DUO = "010";

    private static List<Store.UserMusic> userMusic(Store store, String user) {
        List<Store.UserMusic> list = new ArrayList<>();
        for (Store.UserMusic music : store.userMusic) {
            if (music.user.equals(user)) {
                list.add(music);
            }
        }
        return list;
    }

    private static Set<String> favourites(Store store, String user) {
        return store.favourites.computeIfAbsent(user, u -> Collections.synchronizedSet(new HashSet<>()));
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
