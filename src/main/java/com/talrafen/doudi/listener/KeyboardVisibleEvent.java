package com.talrafen.doudi.listener;

/** Posted on the event bus when the soft keyboard shows or hides. */
public class KeyboardVisibleEvent {
    public boolean isVisible;

    public KeyboardVisibleEvent(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
