/*
 * Streams a URL into Download/<name>.apk on external storage, on a new thread per call. Start,
 * percent progress, the saved path or an error message go through DownloadListener, all from that
 * thread.
 */
package com.talrafen.doudi.utils.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file to the public Download folder as &lt;name&gt;.apk, on its own thread. */
public class DownloadAppUtil {
    private final String name;

    public DownloadAppUtil(String name) {
        this.name = name;
    }

    public void downloadFile(String url, DownloadListener listener) {
        new Thread(() -> {
            listener.onStart();
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            File out = new File(dir, name + ".apk");
            try {
                dir.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // -1 when the server sends no length, which turns off progress calls.
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The product is computed in long before dividing: 500000 of 2000000
                            // bytes gives 25. Int math would overflow once done passes 21474836
                            // bytes.
                            listener.onProgress((int) (done * 100 / total));
                        }
                    }
                }
                // Runs after both streams have closed. Any exception, including an HTTP error
                // status from getInputStream, goes to onFailure, with "null" when it has no
                // message.
                listener.onFinish(out.getAbsolutePath());
            } catch (Exception e) {
                listener.onFailure(String.valueOf(e.getMessage()));
            }
        }).start();
    }
}
