/*
 * Copies a raw PCM file into a new file behind a 44-byte WAV header. The header is built from the
 * sample rate, channel count and bit depth set at construction, and the callback is told when the
 * copy succeeds.
 */
package com.talrafen.doudi.utils.baidusync;

import android.media.AudioFormat;

import com.talrafen.doudi.listener.TranseWavInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Wraps raw PCM in a WAV header. */
public class PcmToWavUtil {
    private final int sampleRate;
    private final int channels;
    private final int bits;

    public PcmToWavUtil(int sampleRate, int channelConfig, int encoding) {
        this.sampleRate = sampleRate;
        // Any config other than CHANNEL_IN_MONO counts as two channels, and any encoding other
        // than 8-bit PCM counts as 16 bits.
        this.channels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        this.bits = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    public void pcmToWav(String inFilename, String outFilename, TranseWavInterface callback) {
        try (FileInputStream in = new FileInputStream(inFilename); FileOutputStream out = new FileOutputStream(outFilename)) {
            long dataLength = in.getChannel().size();
            // Bytes per second: for example, 16000 Hz mono 16-bit gives 16000 * 1 * 16 / 8 =
            // 32000.
            int byteRate = sampleRate * channels * bits / 8;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // Fields are little-endian. The RIFF size is the data length plus the 36 header bytes
            // after it, and block align is channels * bits / 8, which is 2 for mono 16-bit.
            header.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(sampleRate).putInt(byteRate).putShort((short) (channels * bits / 8)).putShort((short) bits)
                    .put("data".getBytes()).putInt((int) dataLength);
            out.write(header.array());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On an I/O error the method returns without calling the callback.
            return;
        }
        callback.decodeSuccess();
    }
}
