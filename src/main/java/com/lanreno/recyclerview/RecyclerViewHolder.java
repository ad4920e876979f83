/*
 * Wraps a RecyclerView item view together with a context and a per-holder cache of child views, so
 * repeated binds look each child up by id only once. Each chainable setter finds its view through
 * findView and returns the holder, so one bind expression can set visibility, text, colour and
 * size.
 */
package com.lanreno.recyclerview;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private Context mCtx;
    private SparseArray<View> mViewArray = null;

    /**
     * Private, so holders are made through create.
     */
    private RecyclerViewHolder(Context context, View itemView) {
        super(itemView);

        mViewArray = new SparseArray<>();

        mCtx = context;
    }

    public static RecyclerViewHolder create(Context context, View itemView) {
        return new RecyclerViewHolder(context, itemView);
    }

    public Context getContext() {
        return mCtx;
    }

    public View getItemView() {
        return itemView;
    }

    public View getViewById(@IdRes int viewId) {
        return findView(viewId);
    }

    public RecyclerViewHolder setOnClickListener(@Nullable View.OnClickListener listener) {
        getItemView().setOnClickListener(listener);
        return this;
    }

    public RecyclerViewHolder setVisible(@IdRes int viewId, boolean visible) {
        View view = findView(viewId);
        // Hidden views use GONE, so they take no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RecyclerViewHolder setText(@IdRes int viewId, String text) {
        // Null or empty text is shown as an empty string.
        return setTextOrDefault(viewId, text, "");
    }

    public RecyclerViewHolder setTextOrDefault(@IdRes int viewId, String text, String defaultText) {
        TextView tv = findView(viewId);
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows defaultText.
        tv.setText(TextUtils.isEmpty(text) ? defaultText : text);
        return this;
    }

    public RecyclerViewHolder setTextColor(@IdRes int viewId, @ColorRes int colorRes) {
        TextView tv = findView(viewId);
        // colorRes is a resource id, resolved to a colour through this holder's context.
        tv.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public RecyclerViewHolder setTextSize(@IdRes int viewId, float size) {
        TextView tv = findView(viewId);
        // TextView.setTextSize(float) reads the size in scaled pixels (sp).
        tv.setTextSize(size);
        return this;
    }

    private <T extends View> T findView(@IdRes int viewId) {
        // Checks the cache first, then falls back to findViewById and stores the result. A null
        // result is stored too but reads back as a miss, so an absent id is searched again on each
        // call.
        View view = mViewArray.get(viewId);
        if (view == null) {
            view = getItemView().findViewById(viewId);
            mViewArray.put(viewId, view);
        }

        // Unchecked cast to the type the caller expects; a mismatched type fails with
        // ClassCastException where the result is assigned.
        return (T) view;
    }
}
