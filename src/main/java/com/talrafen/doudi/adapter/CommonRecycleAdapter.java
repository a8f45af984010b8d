/*
 * Binds a list of items to RecyclerView rows. The MultiTypeSupport gives each item's layout id,
 * and that id also serves as the view type, so onCreateViewHolder inflates it directly. The
 * subclass's convert fills each holder with its item.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A list adapter whose rows' layouts come from a MultiTypeSupport; subclasses fill each row. */
public abstract class CommonRecycleAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected final Context mContext;
    /**
     * The caller's list is kept as given; after changing it, callers must notify the adapter.
     */
    protected final List<T> mData;
    private final MultiTypeSupport<T> multiTypeSupport;

    public CommonRecycleAdapter(Context context, List<T> data, MultiTypeSupport<T> multiTypeSupport) {
        this.mContext = context;
        this.mData = data;
        this.multiTypeSupport = multiTypeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the layout id as the view type gives each distinct layout its own pool of holders.
        return multiTypeSupport.getLayoutId(mData.get(position));
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position);
}
