/*
 * Replacement for FFmpegCommand (not served; it bundles native ffmpeg): runs Debian's ffmpeg
 * with the same command on a worker thread and reports start, progress and completion on the
 * main thread.
 */
package com.coder.ffmpeg.jni;

import android.os.Handler;
import android.os.Looper;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommand {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");
    private static volatile Process running;

    public static void runAsync(String[] command, CommonCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(callBack::onStart);
            try {
                String[] args = command.clone();
                if (!args[0].equals("ffmpeg")) {
                    args = concat(new String[]{"ffmpeg"}, args);
                }
                args = concat(new String[]{args[0], "-y", "-nostdin"}, Arrays.copyOfRange(args, 1, args.length));
                // The output's folder exists on a device (Music, DCIM, Movies); make it here too.
                java.io.File output = new java.io.File(args[args.length - 1]).getParentFile();
                if (output != null) {
                    output.mkdirs();
                }
                // Unlike the library, which runs its bundled ffmpeg in-process, this starts the
                // system ffmpeg as a child process found on the PATH.
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                running = process;
                double total = 0;
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher d = DURATION.matcher(line);
                    if (total == 0 && d.find()) {
                        total = seconds(d);
                    }
                    Matcher t = TIME.matcher(line);
                    if (total > 0 && t.find()) {
                        // Progress is the elapsed time over the input duration, read from ffmpeg's
                        // log: Duration 00:01:40.00 and time=00:00:25.00 give 25.
                        int percent = (int) Math.min(100, seconds(t) * 100 / total);
                        main.post(() -> callBack.onProgress(percent));
                    }
                }
                int code = process.waitFor();
                running = null;
                if (code == 0) {
                    main.post(() -> {
                        callBack.onProgress(100);
                        callBack.onComplete();
                    });
                } else if (code == 255 || code == 143) {
                    main.post(callBack::onCancel);
                } else {
                    main.post(() -> callBack.onError(code, "ffmpeg exited with " + code));
                }
            } catch (Exception e) {
                main.post(() -> callBack.onError(-1, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /** Stops the running command, if any. */
    public static void exit() {
        Process process = running;
        if (process != null) {
            process.destroy();
        }
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    private static String[] concat(String[] a, String[] b) {
        String[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
