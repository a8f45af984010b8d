/*
 * Draws the normal text first, then a horizontal line at half the view's height, running from the
 * left padding to the width minus the right padding, with a paint that starts in the text colour
 * and can be recoloured later.
 */
package com.talrafen.doudi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text struck through by a line of the given colour, for a former price. */
public class MyTextView extends AppCompatTextView {
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp converted to pixels, for example 6 px at density 3.
        line.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        line.setColor(getCurrentTextColor());
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read; invalidate
        // then redraws with the new colour.
        line.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, line);
    }
}
