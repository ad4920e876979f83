/*
 * Grid layout manager with the given span count and the default vertical orientation; its only
 * change is that a failing layout pass is caught.
 */
package com.lanreno.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Grid layout that skips a layout pass instead of crashing when the list changed under the
 * adapter before it was told (the list is filled off the main thread and notified afterwards).
 */
public class IgnoreGridLayoutManager extends GridLayoutManager {

    public IgnoreGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
