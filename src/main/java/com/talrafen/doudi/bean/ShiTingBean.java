/*
 * One listen entry: two listen URLs plus pitch, speech rate and volume strings, all read-only.
 * VoiceBean keeps a list of these.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class ShiTingBean implements Serializable {

    private String dubber_listen;
    private String pitch_rate;
    private String speech_rate;
    private String url_listen;
    private String volume;

    public String getDubber_listen() {
        return dubber_listen;
    }

    public String getPitch_rate() {
        return pitch_rate;
    }

    public String getSpeech_rate() {
        return speech_rate;
    }

    public String getUrl_listen() {
        return url_listen;
    }

    public String getVolume() {
        return volume;
    }
}
