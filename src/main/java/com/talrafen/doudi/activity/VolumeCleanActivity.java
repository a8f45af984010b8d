package com.talrafen.doudi.activity;

/** Noise reduction: the same record and flow as volume enlarge, with ffmpeg's FFT denoiser. */
public class VolumeCleanActivity extends VolumeEnlargeActivity {

    @Override
    protected String title() {
        return "人声降噪";
    }

    @Override
    protected boolean usesFactor() {
        return false;
    }

    @Override
    protected String filter() {
        // The noise floor in dB: the default (-50) leaves ordinary noise where it was.
        return "afftdn=nf=-25";
    }
}
