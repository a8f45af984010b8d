package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend.Reply;

/**
 * Sample scripts, the banned-word check against stubs/backend/banned_words.txt, and text from a
 * picture through Debian's tesseract-ocr (Simplified Chinese and English).
 */
public class ToolEndpoints {

    static void register(Backend backend) {
        Store store = backend.store;
        backend.register("getVoiceExp", request -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (Map<String, Object> type : backend.catalog.samples) {
                List<Map<String, Object>> items = new ArrayList<>();
                @SuppressWarnings("unchecked")
                List<Map<String, String>> samples = (List<Map<String, String>>) type.get("items");
                for (Map<String, String> sample : samples) {
                    Catalog.Voice voice = backend.catalog.voice(sample.get("voice"));
                    String name = "sample_" + Integer.toHexString(sample.get("text").hashCode());
                    if (!backend.media.file(name + ".mp3").isFile()) {
                        backend.media.toMp3(name, backend.media.speak(name, sample.get("text"), voice.espeak, 0, 0, 100), null, 0);
                    }
                    items.add(VoiceEndpoints.map("id_peiyin_yuan", voice.uuid, "name_dubber", voice.name_dubber,
                            "desc_dubber", voice.desc_dubber, "img_dubber", "", "speech_rate", "0", "pitch_rate", "0", "volume", "100",
                            "words_up", voice.words_up, "is_shoucang", 0, "dubber_listen", sample.get("text"),
                            "url_listen", request.origin + "media/" + name + ".mp3"));
                }
                types.add(VoiceEndpoints.map("type_name", type.get("type_name"), "peiyin_list", items));
            }
            return Reply.ok(types);
        });
        backend.register("getFontWord", request -> {
            if (store.users.get(request.get("id_user")) == null) {
                return Reply.fail("请先登录");
            }
            String text = request.get("text");
            if (text.trim().isEmpty()) {
                return Reply.fail("请输入要检测的文字");
            }
            String marked = escape(text);
            int found = 0;
            for (String word : bannedWords()) {
                if (marked.contains(word)) {
                    found++;
                    marked = marked.replace(word, "<font color=\"#FF0000\">" + word + "</font>");
                }
            }
            return new Reply(Backend.OK, found == 0 ? "未检测到违禁词" : "检测到" + found + "个违禁词", marked.replace("\n", "<br>"));
        });
        backend.register("upLoadImage", request -> {
            Store.User user = store.users.get(request.get("id_user"));
            if (user == null) {
                return Reply.fail("请先登录");
            }
            Map.Entry<String, byte[]> photo = request.files.get("photo");
            if (photo == null || photo.getValue().length == 0) {
                return Reply.fail("请选择图片");
            }
            File image = backend.media.file("ocr_" + Media.newName() + ".png");
            Files.write(image.toPath(), photo.getValue());
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            process.waitFor();
            return text.isEmpty() ? Reply.fail("未识别到文字") : Reply.ok(text);
        });
    }

    static List<String> bannedWords() throws Exception {
        List<String> words = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("doudi.bannedWords", "stubs/backend/banned_words.txt")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                words.add(line.trim());
            }
        }
        // Longer words first, so a word inside a longer one is marked once.
        words.sort((a, b) -> b.length() - a.length());
        return words;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
