/*
 * Reads the duration of a media file with MediaMetadataRetriever and returns 0 whenever the
 * metadata cannot be read.
 */
package com.talrafen.doudi.utils.baidusync;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class BDFileUtil {

    /** The duration in milliseconds of a local or remote audio or video, 0 when unreadable. */
    public static long getFileTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                // Sources starting with http use the headers overload, here with an empty header
                // map.
                retriever.setDataSource(path, new HashMap<>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key also gives 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            // The retriever is released on every path, and an error from release is swallowed so
            // that it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
