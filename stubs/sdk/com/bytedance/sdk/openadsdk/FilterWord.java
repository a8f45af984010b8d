/*
 * Stand-in for the Pangle (CSJ) ad SDK, which is not served: a plain placeholder ad that the
 * app shows and closes. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
