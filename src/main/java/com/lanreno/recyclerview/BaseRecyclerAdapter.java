/*
 * Routes every row through the layout id that getItemLayoutId returns. That id is used as the view
 * type, inflated as a layout resource when a holder is created, and passed back to bindData, so
 * rows with the same layout share recycled holders.
 */
package com.lanreno.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list the caller keeps (not copied). Each row's view type is its layout id from
 * getItemLayoutId; rows are inflated from it and bound through bindData.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context mContext;
    /**
     * The caller's list is used directly, so the adapter sees changes to it only through the
     * notify calls.
     */
    protected List<T> mDataList;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public abstract void bindData(RecyclerViewHolder holder, T item, int position, int viewType);

    /**
     * Must return a valid layout resource, since onCreateViewHolder inflates the returned value
     * directly.
     */
    public abstract int getItemLayoutId(T item, int position);

    @Override
    public int getItemViewType(int position) {
        return getItemLayoutId(mDataList.get(position), position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return RecyclerViewHolder.create(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindData(holder, mDataList.get(position), position, holder.getItemViewType());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
