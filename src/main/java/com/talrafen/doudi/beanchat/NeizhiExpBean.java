/*
 * Holds a single prompt string with a getter and setter.
 */
package com.talrafen.doudi.beanchat;

import java.io.Serializable;

public class NeizhiExpBean implements Serializable {

    private String prompt;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
