/*
 * Serves as the touch listener for one EditText and decides, on each event, whether the parent may
 * intercept.
 */
package com.talrafen.doudi.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** Lets a scrollable EditText inside a scrolling page scroll itself while touched. */
public class SolveEditTextScrollClash implements View.OnTouchListener {
    private final EditText editText;

    public SolveEditTextScrollClash(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == editText && (editText.canScrollVertically(1) || editText.canScrollVertically(-1))) {
            // Blocks parent interception for every event except ACTION_UP, which releases it, so a
            // drag stays with the EditText until the finger lifts.
            view.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        }
        // Returning false leaves the event to the EditText's own handling, which does the actual
        // scrolling.
        return false;
    }
}
