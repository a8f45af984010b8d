package backend;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend.Reply;
import backend.Backend.Request;

/**
 * Share links and sample videos. A link's media is found from the pasted text; the media are
 * made with espeak-ng and ffmpeg and served by this server. Speech recognition can't be had here:
 * a video's script is the narration it was made with, kept in the file's comment.
 */
public class MediaEndpoints {
    private static final Pattern LINK = Pattern.compile("https?://[\\w.:/?&=%#-]+");

    static void register(Backend backend) {
        Store store = backend.store;
        backend.register("pickVideo", request -> {
            Matcher link = LINK.matcher(request.get("url"));
            if (!link.find()) {
                return Reply.fail("未识别到链接，请粘贴分享链接");
            }
            Map<String, Object> share = share(backend, link.group());
            if (share == null) {
                return Reply.fail("链接解析失败，暂不支持该链接");
            }
            List<Map<String, String>> medias = new ArrayList<>();
            if ("video".equals(share.get("type"))) {
                String name = "share_" + share.get("id");
                video(backend, name, (String) share.get("caption"), "004", (String) share.get("color"));
                medias.add(media("video", request.origin + "media/" + name + ".mp4", request.origin + "media/" + name + ".jpg"));
            } else {
                @SuppressWarnings("unchecked")
                List<String> colors = (List<String>) share.get("colors");
                for (int i = 0; i < colors.size(); i++) {
                    String name = "share_" + share.get("id") + "_" + i + ".jpg";
                    if (!backend.media.file(name).isFile()) {
                        Media.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + colors.get(i) + ":s=360x480",
                                "-frames:v", "1", backend.media.file(name).getPath());
                    }
                    medias.add(media("image", request.origin + "media/" + name, request.origin + "media/" + name));
                }
            }
            Map<String, Object> all = new HashMap<>();
            all.put("medias", medias);
            return Reply.ok(all);
        });
        backend.register("pickWenan", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            if (user == null) {
                return Reply.fail("请先登录");
            }
            if (user.is_member != 1) {
                return new Reply("1006", "提取文案为会员功能，请开通会员", null);
            }
            String url = request.get("file_url");
            File file = backend.media.file(url.substring(url.lastIndexOf('/') + 1));
            String caption = file.isFile() ? comment(file) : "";
            return caption.isEmpty() ? Reply.fail("未识别到文案") : Reply.ok(caption);
        });
        backend.register("isUseMenu", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            return user != null && user.is_member == 1 ? new Reply(Backend.OK, "可以使用", null)
                    : new Reply("1006", "该功能为会员功能，请开通会员", null);
        });
        backend.register("getAllType", request -> Reply.ok(backend.catalog.videoTypes));
        backend.register("getAllVideo", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, String> hot : backend.catalog.hotVideos) {
                if (!request.get("id_peiyin_video_type").isEmpty() && !hot.get("type").equals(request.get("id_peiyin_video_type"))) {
                    continue;
                }
                Catalog.Voice voice = backend.catalog.voice(hot.get("voice"));
                String name = "hot_" + hot.get("uuid");
                video(backend, name, hot.get("caption"), voice.uuid, hot.get("color"));
                Map<String, Object> item = VoiceEndpoints.map("uuid", hot.get("uuid"), "video_name", hot.get("video_name"),
                        "video_desc", hot.get("video_desc"), "url_video", request.origin + "media/" + name + ".mp4",
                        "url_cover", request.origin + "media/" + name + ".jpg", "id_peiyinyuan", voice.uuid,
                        "name_dubber", voice.name_dubber, "desc_dubber", voice.desc_dubber, "img_dubber", "",
                        "speech_rate", "0", "pitch_rate", "0", "volume", "100", "words_up", voice.words_up,
                        "qingxu_name", hot.get("qingxu"), "peiyin_type_name", voice.name_dubber, "btn_peiyin_type_color", hot.get("type_color"));
                list.add(item);
            }
            return Reply.ok(list);
        });
    }

    /** A short narrated video: a coloured picture and the caption spoken, the caption kept as its comment. */
    static void video(Backend backend, String name, String caption, String voice, String color) throws Exception {
        File mp4 = backend.media.file(name + ".mp4");
        if (mp4.isFile()) {
            return;
        }
        File wav = backend.media.speak(name, caption, backend.catalog.voice(voice).espeak, 0, 0, 100);
        Media.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + color + ":s=360x640:r=10", "-i", wav.getPath(),
                "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-metadata", "comment=" + caption, mp4.getPath());
        Media.run("ffmpeg", "-y", "-loglevel", "error", "-i", mp4.getPath(), "-frames:v", "1", backend.media.file(name + ".jpg").getPath());
    }

    private static Map<String, Object> share(Backend backend, String link) {
        Matcher id = Pattern.compile("/share/(\\w+)").matcher(link);
        if (id.find()) {
            for (Map<String, Object> share : backend.catalog.shares) {
                if (share.get("id").equals(id.group(1))) {
                    return share;
                }
            }
        }
        return null;
    }

    private static Map<String, String> media(String type, String resource, String preview) {
        Map<String, String> media = new HashMap<>();
        media.put("media_type", type);
        media.put("resource_url", resource);
        media.put("preview_url", preview);
        return media;
    }

    private static String comment(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format_tags=comment",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }
}
