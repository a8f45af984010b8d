package com.talrafen.doudi.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talrafen.doudi.bean.VideoBean;

import java.util.List;

/**
 * The hot videos one after another: a swipe up shows the next, a swipe down the one before. The
 * caller puts the tapped video first in "video_list", so the screen starts at its first entry
 * ("video_index" is the tapped video's place in the caller's own order). Each video plays as in
 * VideoNormalActivity, whose "use" takes its voice into the main screen.
 */
public class VideoScrollActivity extends VideoNormalActivity {
    private static final String POSITION = "video_pos";
    private GestureDetector swipe;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        List<VideoBean> list = (List<VideoBean>) getIntent().getSerializableExtra("video_list");
        int position = getIntent().getIntExtra(POSITION, 0);
        if (list != null && !list.isEmpty()) {
            getIntent().putExtra("video_model", list.get(Math.floorMod(position, list.size())));
        }
        super.onCreate(savedInstanceState);
        swipe = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (list == null || list.size() < 2 || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                show(position + (velocityY < 0 ? 1 : -1));
                return true;
            }
        });
    }

    /** Shows the video at the position in the list, going round at either end. */
    void show(int position) {
        getIntent().putExtra(POSITION, position);
        recreate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return swipe.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
