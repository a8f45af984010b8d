/*
 * Carries a single jinage string, read-only from code.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class VoiceSetBean implements Serializable {

    private String jinage;

    public String getJinage() {
        return jinage;
    }
}
