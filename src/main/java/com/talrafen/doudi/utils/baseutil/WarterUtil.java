package com.talrafen.doudi.utils.baseutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Draws a text label onto a picture. */
public class WarterUtil {

    /** A copy of the bitmap with the text drawn in its middle, sizeDp high, in the given colour. */
    public static Bitmap drawTextToCenter(Context context, Bitmap bitmap, String text, int sizeDp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(UiScreenUtils.dip2px(context, sizeDp));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        Bitmap out = bitmap.copy(config, true);
        Canvas canvas = new Canvas(out);
        canvas.drawText(text, (out.getWidth() - bounds.width()) / 2f, (out.getHeight() + bounds.height()) / 2f, paint);
        return out;
    }
}
