/*
 * Wraps one RecyclerView row and offers setters that each return the holder, so a bind routine can
 * chain text, visibility and click setup. Child views come from findView, which keeps them in a
 * SparseArray keyed by view id, so rebinding a recycled row skips the tree search.
 */
package com.lanreno.device.swipelist;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private Context mCtx = null;
    /**
     * Cache from view id to child view. It belongs to this holder, so it stays valid while the
     * holder is reused for other rows.
     */
    private SparseArray<View> mViewArray = new SparseArray<>();

    /**
     * Private so that instances are only made through create.
     */
    private ItemViewHolder(Context ctx, View itemView) {
        super(itemView);
        mCtx = ctx;
    }

    public static ItemViewHolder create(Context ctx, View itemView) {
        return new ItemViewHolder(ctx, itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public ItemViewHolder setOnClickListener(@Nullable View.OnClickListener l) {
        getItemView().setOnClickListener(l);

        return this;
    }

    public ItemViewHolder setVisible(@IdRes int id, boolean visible) {
        findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);

        return this;
    }

    /**
     * Falls back to the empty string, so null or "" clears the view.
     */
    public ItemViewHolder setText(@IdRes int id, String text) {
        return setTextOrDefault(id, text, "");
    }

    public ItemViewHolder setTextOrDefault(@IdRes int id, String text, String defText) {
        TextView view = findView(id);

        // TextUtils.isEmpty treats null and "" alike; for example, setTextOrDefault(id, null, "-")
        // shows "-".
        text = TextUtils.isEmpty(text) ? defText : text;
        view.setText(text);

        return this;
    }
    
    // Looks up a child view once and caches it by id
    private <T extends View> T findView(@IdRes int id) {
        View view = mViewArray.get(id);
        if (view == null) {
            view = getItemView().findViewById(id);
            mViewArray.put(id, view);
        }

        // Unchecked cast: if the caller expects the wrong view type, a ClassCastException is
        // thrown where the result is assigned.
        return (T) view;
    }

}
