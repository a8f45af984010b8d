/*
 * Replacement for SmartCropper's CropImageView (not served; its edge detection is native): shows
 * the picture and crops to its crop points, which default to the whole image.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap source;
    private Point[] cropPoints;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageToCrop(Bitmap bitmap) {
        source = bitmap;
        setImageBitmap(bitmap);
        setFullImgCrop();
    }

    public void setFullImgCrop() {
        if (source != null) {
            int w = source.getWidth(), h = source.getHeight();
            cropPoints = new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        }
    }

    /** True when the crop points make a region of the picture. */
    public boolean canRightCrop() {
        if (source == null || cropPoints == null) {
            return false;
        }
        return right() > left() && bottom() > top();
    }

    /** The picture cut to the bounding box of the crop points. */
    public Bitmap crop() {
        if (!canRightCrop()) {
            return null;
        }
        return Bitmap.createBitmap(source, left(), top(), right() - left(), bottom() - top());
    }

    private int left() {
        return Math.max(0, Math.min(cropPoints[0].x, cropPoints[3].x));
    }

    private int top() {
        return Math.max(0, Math.min(cropPoints[0].y, cropPoints[1].y));
    }

    private int right() {
        return Math.min(source.getWidth(), Math.max(cropPoints[1].x, cropPoints[2].x));
    }

    private int bottom() {
        return Math.min(source.getHeight(), Math.max(cropPoints[2].y, cropPoints[3].y));
    }
}
