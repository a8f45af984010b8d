/*
 * Writes a bitmap as a quality-100 JPEG into the shared Pictures/ddimg folder in one of two ways.
 * One writes a plain file and then sends a media-scan broadcast; the other inserts a MediaStore
 * entry and writes into its output stream. On an exception, both remove what they created and
 * report nothing to the caller.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Saves pictures to the gallery. */
public class MediaUtils {

    /** Into Pictures/ddimg as a file, then announced to the media scanner (before Android 10). */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/ddimg");
        dir.mkdirs();
        // The folder is created first if it does not exist, and the file name is the millisecond
        // clock followed by .jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // The broadcast below runs only when writing and closing the stream threw nothing;
            // otherwise the partial file is removed.
            file.delete();
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** Through the MediaStore under the given name (Android 10 and later). */
    public static void saveImageToGallery1(Context context, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ddimg");
        // A null uri means no entry was created, so nothing is written.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // Removes the inserted entry when the write or the close throws.
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
