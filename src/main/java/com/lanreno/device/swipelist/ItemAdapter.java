/*
 * Base RecyclerView adapter in which subclasses pick a layout per item and fill its views.
 * getItemViewType asks getItemType; RecyclerView hands that value to onCreateViewHolder, which
 * inflates it as a layout id, and onBindViewHolder passes the holder, the item and the same type
 * to bindItem.
 */
package com.lanreno.device.swipelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over the caller's list (kept, not copied). Each row's view type is the layout id that
 * getItemType gives; rows are inflated from it and bound through bindItem.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    private Context mContext = null;
    private List<T> mDataList = null;

    public ItemAdapter(Context ctx, List<T> dataList) {
        mContext = ctx;
        mDataList = dataList;
    }

    public abstract void bindItem(ItemViewHolder holder, T item, int position, int itemType);

    public abstract int getItemType(T item, int position);

    @Override
    public int getItemViewType(int position) {
        return getItemType(mDataList.get(position), position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return ItemViewHolder.create(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, mDataList.get(position), position, holder.getItemViewType());
    }

    @Override
    public int getItemCount() {
        // The list is shared with the caller, so changes to it need a notify call before
        // RecyclerView sees them.
        return mDataList.size();
    }
}
