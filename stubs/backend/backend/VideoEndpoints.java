package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import backend.Backend.Reply;

/**
 * Text to video: the text spoken with espeak-ng, a video of the chosen ratio made with ffmpeg,
 * subtitles burnt in when asked and the music mixed under the voice. The work runs in the
 * background; the record's py_state is 1 while it runs, 2 when done, 3 when it failed.
 */
public class VideoEndpoints {
    private static final Map<String, String> SIZES = Map.of("4:3", "640x480", "3:4", "480x640", "16:9", "640x360",
            "9:16", "360x640", "1:1", "480x480");

    /** One text-to-video job, as the history lists it. */
    public static class VideoLog {
        public String uuid = UUID.randomUUID().toString().replace("-", "");
        public String create_time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        public String id_user;
        public String id_peiyinyuan;
        public String py_text;
        public int volume;
        public int speech_rate;
        public int pitch_rate;
        public String id_bgm;
        public int bgm_yinliang;
        public String qingxu_name;
        public String video_bili;
        public String has_zimu;
        public String img_url = "";
        public String py_path = "";
        public int py_state = 1;
        public String device_qudao;
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.register("txt2video_voicetype", backend.endpoint("getVoiceTable"));
        backend.register("txt2video_voicedata", backend.endpoint("getVoiceData"));
        backend.register("txt2video_bgdata", backend.endpoint("getBgMusic"));
        backend.register("txt2video", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            if (user == null) {
                return Reply.fail("请先登录");
            }
            if (user.is_member != 1) {
                return new Reply("1006", "文字转视频为会员功能，请开通会员", null);
            }
            Catalog.Voice voice = backend.catalog.voice(request.get("id_peiyinyuan"));
            String size = SIZES.get(request.get("video_bili"));
            if (voice == null || size == null || request.get("text").trim().isEmpty()) {
                return Reply.fail("请完善视频信息");
            }
            VideoLog log = new VideoLog();
            log.id_user = user.uuid;
            log.id_peiyinyuan = voice.uuid;
            log.py_text = request.get("text");
            log.volume = VoiceEndpoints.parse(request.get("volume"), 100);
            log.speech_rate = VoiceEndpoints.parse(request.get("speech_rate"), 0);
            log.pitch_rate = VoiceEndpoints.parse(request.get("pitch_rate"), 0);
            log.id_bgm = request.get("id_bgm");
            log.bgm_yinliang = VoiceEndpoints.parse(request.get("bgm_yinliang"), 4);
            log.qingxu_name = request.get("qingxu_name");
            log.video_bili = request.get("video_bili");
            log.has_zimu = request.get("is_has_zimu");
            log.device_qudao = request.get("device_qudao");
            store.videoLogs.add(log);
            String origin = request.origin;
            new Thread(() -> make(backend, log, voice, size, origin)).start();
            return new Reply(Backend.OK, "提交成功，视频生成中", log.uuid);
        });
        backend.register("txt2video_logdata", request -> {
            List<VideoLog> mine = new ArrayList<>();
            for (VideoLog log : store.videoLogs) {
                if (log.id_user.equals(request.get("id_user"))) {
                    mine.add(0, log);
                }
            }
            return Reply.ok(mine);
        });
        backend.register("delete_txt2video_log", request -> {
            Set<String> ids = new HashSet<>(Arrays.asList(request.get("id_records").split(",")));
            return store.videoLogs.removeIf(log -> ids.contains(log.uuid)) ? new Reply(Backend.OK, "删除成功", null)
                    : Reply.fail("记录不存在");
        });
    }

    private static void make(Backend backend, VideoLog log, Catalog.Voice voice, String size, String origin) {
        try {
            String name = "video_" + log.uuid;
            Catalog.Emotion emotion = backend.catalog.emotion(log.qingxu_name);
            File wav = backend.media.speak(name, log.py_text, voice.espeak, log.speech_rate + emotion.speed,
                    log.pitch_rate + emotion.pitch, log.volume * emotion.volume / 100);
            File music = log.id_bgm.isEmpty() ? null : VoiceEndpoints.mediaFile(backend, "bgm/" + log.id_bgm + ".mp3");
            File voiced = backend.media.toMp3(name + "_audio", wav, music, log.bgm_yinliang);
            String filter = "null";
            if ("1".equals(log.has_zimu)) {
                double seconds = Media.seconds(voiced);
                File srt = backend.media.file(name + ".srt");
                String text = log.py_text.replaceAll("#!?\\d+ms#", "").replaceAll("\\s+", " ");
                Files.write(srt.toPath(), ("1\n00:00:00,000 --> " + time(seconds) + "\n" + wrap(text) + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                filter = "subtitles=" + srt.getPath() + ":force_style='FontName=WenQuanYi Micro Hei,FontSize=14'";
            }
            File mp4 = backend.media.file(name + ".mp4");
            Media.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=0x263238:s=" + size + ":r=10",
                    "-i", voiced.getPath(), "-shortest", "-vf", filter, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", mp4.getPath());
            Media.run("ffmpeg", "-y", "-loglevel", "error", "-i", mp4.getPath(), "-frames:v", "1", backend.media.file(name + ".jpg").getPath());
            log.py_path = origin + "media/" + name + ".mp4";
            log.img_url = origin + "media/" + name + ".jpg";
            log.py_state = 2;
        } catch (Exception e) {
            Backend.log("txt2video failed: " + e.getMessage());
            log.py_state = 3;
        }
    }

    private static String time(double seconds) {
        long ms = (long) (seconds * 1000);
        return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** Subtitle lines of at most 16 characters. */
    private static String wrap(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i += 16) {
            out.append(i == 0 ? "" : "\n").append(text, i, Math.min(text.length(), i + 16));
        }
        return out.toString();
    }
}
