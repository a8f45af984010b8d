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
        return "afftdn";
    }
}
