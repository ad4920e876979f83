/*
 * Adapts a list of File objects to SwipeMenuRecyclerView rows through SwipeMenuListHelper, showing
 * each file's name in a stock single-line list item and passing row taps, by position, to the
 * helper's item click listener.
 */
package com.lanreno.file.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanreno.recyclerview.RecyclerViewHolder;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.List;

public class FileListAdapter extends SwipeMenuListHelper<File> {

    public FileListAdapter(Context context, SwipeMenuRecyclerView recyclerView, List<File> data) {
        super(context, recyclerView, data);
    }

    @Override
    protected int getViewType(File item, int position) {
        // Every item returns the same layout id, so all rows share one view type.
        return android.R.layout.simple_selectable_list_item;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, File item, final int position, int viewType) {
        String fileName = item.getName();
        // Files with an empty name get no text and no click listener, so tapping such a row
        // reports nothing.
        if (!TextUtils.isEmpty(fileName)) {
            holder.setText(android.R.id.text1, fileName)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(position);
                            }
                        }
                    });
        }
    }
}
