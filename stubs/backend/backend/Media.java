package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's media: speech from Debian's espeak-ng, conversions and mixes with Debian's
 * ffmpeg, all kept in one folder that the server serves under /media/.
 */
public class Media {
    private static final Pattern PAUSE = Pattern.compile("#!?(\\d+)ms#");
    /** A character with its reading marked, as the polyphone editor writes it: 行[hang2]. */
    private static final Pattern READING = Pattern.compile("\\p{IsHan}\\[([a-z]+[1-5])\\]");
    public final File dir;

    Media() throws IOException {
        dir = Files.createTempDirectory("doudi-media").toFile();
        dir.deleteOnExit();
    }

    public File file(String name) {
        return new File(dir, name);
    }

    /**
     * Speaks the text into name.wav. speed and pitch run from -500 to 500 (0 is normal), volume
     * from 0 to 100; pause tags such as #!500ms# become silences of that length.
     */
    public File speak(String name, String text, String voice, int speed, int pitch, int volume) throws Exception {
        // Pinyin voices read a marked reading as written; other voices keep the character.
        text = voice.startsWith("cmn") ? READING.matcher(text).replaceAll(" $1 ") : text.replaceAll("\\[[a-z]+[1-5]\\]", "");
        // espeak-ng drops a break before the first words and most of one after the last: those
        // pauses are added as silence to the spoken audio instead.
        StringBuilder ssml = new StringBuilder("<speak>");
        Matcher m = PAUSE.matcher(text);
        int at = 0;
        int lead = 0;
        int pause = 0;
        boolean spoken = false;
        while (true) {
            boolean more = m.find();
            String said = text.substring(at, more ? m.start() : text.length());
            if (!said.trim().isEmpty()) {
                if (spoken) {
                    ssml.append("<break time=\"").append(pause).append("ms\"/>");
                } else {
                    lead = pause;
                }
                ssml.append(escape(said));
                spoken = true;
                pause = 0;
            }
            if (!more) {
                break;
            }
            pause += Integer.parseInt(m.group(1));
            at = m.end();
        }
        ssml.append("</speak>");
        File wav = file(name + ".wav");
        int wpm = (int) Math.round(175 * Math.pow(2, Math.max(-500, Math.min(500, speed)) / 500.0));
        int espeakPitch = Math.max(0, Math.min(99, 50 + pitch / 10));
        int amplitude = Math.max(0, Math.min(200, volume));
        run("espeak-ng", "-v", voice, "-m", "-s", String.valueOf(wpm), "-p", String.valueOf(espeakPitch),
                "-a", String.valueOf(amplitude), "-w", wav.getPath(), ssml.toString());
        if (lead > 0 || pause > 0) {
            File padded = file(name + "_pauses.wav");
            run("ffmpeg", "-y", "-loglevel", "error", "-i", wav.getPath(), "-af",
                    "adelay=" + lead + ":all=1,apad=pad_dur=" + pause / 1000.0, padded.getPath());
            Files.move(padded.toPath(), wav.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return wav;
    }

    /** A simple tune of the given notes (Hz), one per half second, for the given seconds, as name.mp3. */
    public File tune(String name, int[] notes, int seconds) throws Exception {
        File mp3 = file(name + ".mp3");
        if (!mp3.exists()) {
            StringBuilder expr = new StringBuilder();
            for (int i = 0; i < notes.length; i++) {
                expr.append(i == 0 ? "" : "+").append("between(mod(t,").append(notes.length / 2.0).append("),")
                        .append(i / 2.0).append(",").append((i + 1) / 2.0).append(")*sin(2*PI*").append(notes[i]).append("*t)");
            }
            run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                    "aevalsrc='0.3*(" + expr + ")':s=22050:d=" + seconds, "-ac", "1", mp3.getPath());
        }
        return mp3;
    }

    /** The wav as name.mp3, with the music under it at musicVolume (0 to 10) when music is given. */
    public File toMp3(String name, File wav, File music, int musicVolume) throws Exception {
        File mp3 = file(name + ".mp3");
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-i", wav.getPath()));
        if (music != null) {
            cmd.addAll(Arrays.asList("-stream_loop", "-1", "-i", music.getPath(), "-filter_complex",
                    "[1:a]volume=" + (musicVolume / 10.0) + "[m];[0:a][m]amix=inputs=2:duration=first:dropout_transition=0"));
        }
        cmd.add(mp3.getPath());
        run(cmd.toArray(new String[0]));
        return mp3;
    }

    /** The audio name.mp3 converted to name + ext (".wav"), or into a video (".mp4"). */
    public File convert(String name, String ext) throws Exception {
        File from = file(name + ".mp3");
        File to = file(name + ext);
        if (!to.exists()) {
            if (ext.equals(".mp4")) {
                // The colour source is as long as the audio: -shortest alone lets it run on.
                run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=0x37474F:s=320x240:r=5:d=" + seconds(from),
                        "-i", from.getPath(), "-shortest", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", to.getPath());
            } else {
                run("ffmpeg", "-y", "-loglevel", "error", "-i", from.getPath(), to.getPath());
            }
        }
        return to;
    }

    /** The length of an audio or video file in seconds. */
    public static double seconds(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out.isEmpty() ? 0 : Double.parseDouble(out);
    }

    public static String newName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " failed: " + output);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
