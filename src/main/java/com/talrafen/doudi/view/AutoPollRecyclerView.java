/*
 * A runnable reposts itself every TICK milliseconds while running is true, scrolling 2 pixels down
 * each time and jumping back to the first item once the list cannot scroll further. start begins
 * the loop and detaching from the window ends it.
 */
package com.talrafen.doudi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** A list that scrolls itself slowly and without end once started, for a news ticker. */
public class AutoPollRecyclerView extends RecyclerView {
    private static final long TICK = 16;
    private boolean running;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (running) {
                scrollBy(0, 2);
                if (!canScrollVertically(1)) {
                    scrollToPosition(0);
                }
                postDelayed(this, TICK);
            }
        }
    };

    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // The guard keeps a second start from posting a second loop, which would double the scroll
        // speed.
        if (!running) {
            running = true;
            postDelayed(poll, TICK);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        // Dropping the pending post stops the loop right away; running is cleared as well, so a
        // later start can post it again.
        removeCallbacks(poll);
        super.onDetachedFromWindow();
    }
}
