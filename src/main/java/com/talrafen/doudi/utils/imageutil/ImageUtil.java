/*
 * Loads a URL or resource into an ImageView through Glide.with(context). The variants are plain,
 * circular, rounded-corner, fully disk-cached and animated GIF.
 */
package com.talrafen.doudi.utils.imageutil;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/** Pictures into image views, through Glide. */
public class ImageUtil {

    public static void loadImg(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Same request as loadImg; no transformation is applied.
     */
    public static void loadImgNoCorner(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /** A voice's avatar: round. */
    public static void loadVoiceImg(Context context, String url, ImageView view) {
        Glide.with(context).load(url).transform(new CircleCrop()).into(view);
    }

    public static void loadRoundImg(Context context, String url, ImageView view, int radius) {
        // Glide's RoundedCorners rejects a radius below 1, so 0 or a negative value becomes 1. The
        // radius is in pixels.
        Glide.with(context).load(url).transform(new RoundedCorners(Math.max(1, radius))).into(view);
    }

    /** Kept in the disk cache, for pictures shown again and again. */
    public static void loadcacheImg(Context context, String url, ImageView view) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    public static void loadImgGif(Context context, Integer resId, ImageView view) {
        // asGif decodes the resource as an animated GIF; a resource that is not a GIF fails to
        // load.
        Glide.with(context).asGif().load(resId).into(view);
    }
}
