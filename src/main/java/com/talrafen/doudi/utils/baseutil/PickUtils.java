/*
 * Resolves a picked Uri to a file path. File-scheme or scheme-less Uris return their own path,
 * while content Uris are copied into the external cache under their display name. That name comes
 * from the content resolver, or from the Uri's last path segment when the resolver gives none.
 */
package com.talrafen.doudi.utils.baseutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a picked content Uri into a readable file path. */
public class PickUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // A content Uri is copied into the cache, so the caller gets a path it can read.
        String name = new File(getFileName(context, uri)).getName();
        // getName() keeps only the last path component, and the names "", "." and ".." are
        // refused, so the copy lands as a file directly in the cache directory.
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        File out = new File(context.getExternalCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (Exception e) {
            // Any failure while opening or copying returns null, including a null stream from the
            // resolver, which throws on read.
            return null;
        }
        return out.getAbsolutePath();
    }

    public static String getFileName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // An empty cursor, a missing DISPLAY_NAME column or a failing query leaves name null,
            // and the last path segment is used instead.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return name != null ? name : uri.getLastPathSegment();
    }
}
