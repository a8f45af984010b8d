/* Replacement for FFmpegCommand (not served): the command builders the app calls. */
package com.coder.ffmpeg.utils;

public class FFmpegUtils {

    /** The first frame of a video as a picture. */
    public static String[] screenShot(String src, String dst) {
        return new String[]{"ffmpeg", "-i", src, "-frames:v", "1", dst};
    }

    /** The audio track copied out of a video. */
    public static String[] extractAudio(String src, String dst) {
        return new String[]{"ffmpeg", "-i", src, "-acodec", "copy", "-vn", dst};
    }

    /** The audio converted to the format its destination names. */
    public static String[] transformAudio(String src, String dst) {
        return new String[]{"ffmpeg", "-i", src, dst};
    }

    /** Two audio files one after the other. */
    public static String[] concatAudio(String first, String second, String dst) {
        return new String[]{"ffmpeg", "-i", first, "-i", second, "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1", dst};
    }

    /** The audio encoded as MP3 with LAME. */
    public static String[] audio2Mp3lame(String src, String dst) {
        return new String[]{"ffmpeg", "-i", src, "-acodec", "libmp3lame", dst};
    }

    /** The audio decoded to raw 16-bit PCM at the given rate and channels. */
    public static String[] decodeAudio(String src, String dst, int sampleRate, int channels) {
        return new String[]{"ffmpeg", "-i", src, "-f", "s16le", "-acodec", "pcm_s16le",
                "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channels), dst};
    }
}
