/*
 * Tells whether a path names a video file, judged only by its extension against a fixed lower-case
 * list.
 */
package com.talrafen.doudi.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaFile {
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "3gpp", "mkv", "mov", "avi", "flv", "wmv", "webm", "ts", "mpg", "mpeg");

    /** True when the file name ends in a video extension. */
    public static boolean isVideoFileType(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return false;
        }
        // Takes the text after the last dot and lower-cases it in the root locale, so "clip.MP4"
        // gives "mp4" and true. A trailing dot gives an empty extension and false. A dot only in a
        // folder name gives text such as "c/file", which also returns false.
        return VIDEO.contains(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }
}
