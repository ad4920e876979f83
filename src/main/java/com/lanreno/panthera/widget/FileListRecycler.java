/*
 * Binds each file path to one row layout and loads the thumbnail with Glide. The row's click is
 * forwarded by position to the item listener the helper holds.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanreno.panthera.R;
import com.lanreno.recyclerview.RecyclerViewHolder;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * The image list: one thumbnail per file path; a tap reports the row's position.
 */
public class FileListRecycler extends SwipeMenuListHelper<String> {

    public FileListRecycler(Context context, SwipeMenuRecyclerView recyclerView, List<String> dataList) {
        super(context, recyclerView, dataList);
    }

    @Override
    protected int getViewType(String item, int position) {
        // Every row uses the same layout, so its id also serves as the only view type.
        return R.layout.item_image_file;
    }

    @Override
    protected void convert(RecyclerViewHolder recyclerViewHolder, String item, final int position, int viewType) {
        ImageView imageView = (ImageView) recyclerViewHolder.getViewById(R.id.image);
        // Glide loads the path string into the row's image view asynchronously.
        Glide.with(mContext).load(item).into(imageView);
        // The listener is bound again on every bind, so a reused holder reports its new position.
        // Clicks that come before a listener is set are dropped.
        recyclerViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }
}
