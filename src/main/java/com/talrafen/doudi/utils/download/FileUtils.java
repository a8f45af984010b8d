/*
 * Copies an asset into the app's external files folder under doudiAudio, unless the file is
 * already there. Also offers small helpers for folders, file checks and closing streams.
 */
package com.talrafen.doudi.utils.download;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies an asset to the app's doudiAudio folder, once. */
    public static void copy2Memory(Context context, String assetName) {
        File dir = new File(context.getExternalFilesDir(null), "doudiAudio");
        File out = new File(dir, assetName);
        // An existing file counts as done, so a failed copy deletes its partial file below to let
        // the next call try again.
        if (out.exists() || !createOrExistsDir(dir.getAbsolutePath())) {
            return;
        }
        try (InputStream in = context.getAssets().open(assetName); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        } catch (Exception ignored) {
            out.delete();
        }
    }

    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just created. False when the path is an
        // existing plain file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Closes each stream that is not null, ignoring a failure to close. */
    public static void closeQuietly(Closeable... streams) {
        for (Closeable stream : streams) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
