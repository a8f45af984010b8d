/*
 * Converts between dp and px with the display density and reports screen size from the default
 * display's metrics. dip2px and the px2dip overloads do the arithmetic. The getScreenWidth and
 * getScreenHeight overloads feed raw pixel metrics through px2dip, so they return dp. getPXWidth
 * and getPxHeight return raw pixels, and getScreenHeightp returns the full real display height in
 * pixels.
 */
package com.talrafen.doudi.utils.screenutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class DensityUtil {

    /**
     * Measuring with UNSPECIFIED on both axes yields the view's natural height in px,
     * unconstrained by any parent, and writes that measured size into the view itself.
     */
    public static int viewHeight(Activity context, View view) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 16 dp at
        // density 2.75 gives 44 + 0.5 = 44.5, truncated to 44.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 1080 px at density 2.75 is about 392.7, plus 0.5 truncates to
        // 393; negative inputs truncate toward zero, so -1.2 + 0.5 gives 0.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * The int is promoted to float for the division, so results match the float overload.
     */
    public static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getPXWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    //只能在Activity中使用
    public static int getPxHeight(Activity activity) {
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Metrics from getMetrics describe the usable area and may exclude system bars, so this
        // can be smaller than getScreenHeightp.
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static  int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;  //以像素为单位
        // The result is in dp, not px: 1080 px at density 3.0 returns 360.
        return px2dip(context, width);
    }
 /**
     * 获取屏幕的宽度
     */

    public static int getScreenWidth(Activity activity) {
      WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;  //以像素为单位
        int density = px2dip(activity, width);
        return density;
    }

    /**
     * 获取屏幕的高度
     */
    public static  int getScreenHeight(Activity activity) {
     WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return (int) px2dip(activity, dm.heightPixels);
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        return px2dip(context, height);
    }

    public static int getScreenHeightp(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Point point = new Point();
        // getRealSize covers the whole display, including areas such as the navigation bar, and
        // the value stays in raw pixels.
        wm.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

}
