/*
 * Shows a video file from its path, with its cover image when one is given, and starts it once it
 * is prepared. The file's MD5 is computed by md5 while onCreate runs and shown beside the path.
 */
package com.talrafen.doudi.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.view.CustomerVideoView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** The video whose MD5 was changed ("file_path"): its first frame ("img_path"), playback and new MD5. */
public class Md5PlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5_play);
        String file = getIntent().getStringExtra("file_path");
        String image = getIntent().getStringExtra("img_path");
        findViewById(R.id.md5_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.md5_path_tv)).setText("文件：" + file);
        ((TextView) findViewById(R.id.md5_value_tv)).setText("新的MD5：" + md5(file));
        if (image != null) {
            ((ImageView) findViewById(R.id.md5_cover_iv)).setImageBitmap(BitmapFactory.decodeFile(image));
        }
        CustomerVideoView video = findViewById(R.id.md5_video_view);
        video.setVideoURI(Uri.parse(file));
        // Playback starts only after the view reports it is prepared.
        video.setOnPreparedListener(mp -> video.start());
    }

    /** The file's MD5 as lower-case hex, empty when it can't be read. */
    static String md5(String path) {
        // Reads the file in 8 KB chunks, so memory use does not grow with the video's size.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the loop stops on any value that is not
            // positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // "%02x" keeps leading zeros, so each byte gives two hex digits and the result is
                // 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
