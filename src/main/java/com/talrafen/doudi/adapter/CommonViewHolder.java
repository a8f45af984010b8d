/*
 * A general view holder that caches child views by id, so each id is looked up with findViewById
 * once per holder. It offers setters that return the holder, so calls can be chained for text and
 * images. Loading an image from a path is left to a HolderImageLoader subclass, which carries the
 * path and implements loadImage.
 */
package com.talrafen.doudi.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mView = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int viewId) {

        View view = mView.get(viewId);
        // A missing cache entry triggers the lookup. If the id is not in the item view, null is
        // cached and the lookup repeats on every later call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mView.put(viewId, view);
        }
        // The cast is unchecked. If the caller's target type does not match the view, a
        // ClassCastException is thrown where the result is assigned, for example setText on an
        // ImageView id.
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setImageResoucrce(int viewId, int imageId) {

        ImageView imageView = getView(viewId);
        imageView.setImageResource(imageId);
        return this;
    }

    public CommonViewHolder setImagePath(int viewId, HolderImageLoader holderImageLoader) {

        ImageView imageView = getView(viewId);
        // The loader receives its own stored path, so setPath must be called before this if the
        // path is to change.
        holderImageLoader.loadImage(imageView, holderImageLoader.getPath());
        return this;
    }

    static abstract class HolderImageLoader {

        private String path;

        public HolderImageLoader(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        abstract void loadImage(ImageView imageView, String path);
    }
}
