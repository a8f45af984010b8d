package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;

/** Multi-speaker dubbing: each paragraph spoken with its own voice and settings, then joined. */
public class DuoEndpoints {

    static void register(Backend backend) {
        Store store = backend.store;
        backend.register("syncDuoVoice", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            if (user == null) {
                return Reply.fail("请先登录");
            }
            List<Map<String, String>> paragraphs = new Gson().fromJson(request.get("voice_list"),
                    new TypeToken<List<Map<String, String>>>() {
                    }.getType());
            if (paragraphs == null || paragraphs.size() < 2) {
                return Reply.fail("合成的配音段落最少两段");
            }
            int words = 0;
            for (Map<String, String> p : paragraphs) {
                Catalog.Voice voice = backend.catalog.voice(p.get("id_peiyin_yuan"));
                if (voice == null) {
                    return Reply.fail("有段落未选择配音员");
                }
                if (voice.vip && user.is_member != 1) {
                    return new Reply("1006", "“" + voice.name_dubber + "”为会员专享，请开通会员", null);
                }
                words += String.valueOf(p.get("py_text")).replaceAll("#!?\\d+ms#", "").replaceAll("\\s", "").length();
            }
            if (user.is_member != 1 && VoiceEndpoints.wordsLeft(backend, user.uuid) < words) {
                return new Reply("1009", "今日免费字数已用完", null);
            }
            backend.store.wordsByDay.merge(user.uuid + " " + VoiceEndpoints.today(), words, Integer::sum);
            String name = Media.newName();
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
            StringBuilder inputs = new StringBuilder();
            Store.DuoRecord record = new Store.DuoRecord();
            for (int i = 0; i < paragraphs.size(); i++) {
                Map<String, String> p = paragraphs.get(i);
                Catalog.Voice voice = backend.catalog.voice(p.get("id_peiyin_yuan"));
                Catalog.Emotion emotion = backend.catalog.emotion(p.get("qingxu_name"));
                File wav = backend.media.speak(name + "_" + i, p.get("py_text"), voice.espeak,
                        VoiceEndpoints.parse(p.get("speech_rate"), 0) + emotion.speed,
                        VoiceEndpoints.parse(p.get("pitch_rate"), 0) + emotion.pitch,
                        VoiceEndpoints.parse(p.get("volume"), 100) * emotion.volume / 100);
                command.addAll(Arrays.asList("-i", wav.getPath()));
                inputs.append('[').append(i).append(":a]");
                Map<String, Object> info = new HashMap<>(p);
                info.put("name_dubber", voice.name_dubber);
                info.put("desc_dubber", voice.desc_dubber);
                info.put("img_dubber", "");
                info.put("words_up", voice.words_up);
                info.put("position", i);
                record.peiyin_info.add(info);
            }
            File joined = backend.media.file(name + "_all.wav");
            command.addAll(Arrays.asList("-filter_complex", inputs + "concat=n=" + paragraphs.size() + ":v=0:a=1", joined.getPath()));
            Media.run(command.toArray(new String[0]));
            backend.media.toMp3(name, joined, null, 0);
            record.user = user.uuid;
            record.id_user = user.uuid;
            record.py_path = request.origin + "media/" + name;
            record.py_state = 2;
            store.duoRecords.add(record);
            return new Reply(Backend.OK, "合成成功", record.py_path);
        });
        backend.register("getDuoLogDetails", request -> {
            for (Store.DuoRecord record : store.duoRecords) {
                if (record.uuid.equals(request.get("id_log_many")) && record.user.equals(request.get("id_user"))) {
                    return Reply.ok(record);
                }
            }
            return Reply.fail("记录不存在");
        });
    }
}
