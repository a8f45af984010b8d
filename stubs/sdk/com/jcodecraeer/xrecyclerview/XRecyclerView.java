/*
 * Replacement for XRecyclerView (not served): a RecyclerView that asks its LoadingListener for
 * more when scrolled to the end, and for a refresh when dragged down at the top.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore on reaching the end, and onRefresh on releasing a downward drag of over 48dp at
 * the top.
 */
public class XRecyclerView extends RecyclerView {
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loading;
    private float downY;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The style setters ignore their argument, and no header or footer is drawn, unlike
     * XRecyclerView.
     */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void refreshComplete() {
        loading = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && !canScrollVertically(1) && loadingMoreEnabled && !loading && listener != null) {
            loading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && pullRefreshEnabled && !canScrollVertically(-1)
                && event.getY() - downY > getResources().getDisplayMetrics().density * 48 && !loading && listener != null) {
            loading = true;
            listener.onRefresh();
        }
        return super.onTouchEvent(event);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
