/*
 * Feeds a fixed six-item menu to an adapter view, drawing each row's icon, title and background
 * colour from three parallel resource arrays indexed by position. getView picks each row's
 * visibility by position and attaches count badges on two rows. The setters store new values and
 * call notifyDataSetChanged, so getView runs again and the badges refresh. Each badge is cached
 * together with the ImageView it was attached to.
 */
package com.lanreno.panthera.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreno.panthera.R;

import q.rorbin.badgeview.QBadgeView;

/**
 * @file：MenuAdapter
 * @description：Adapter for menu items
 */

public class MenuAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater;
    /**
     * The three arrays must have the same length, since getCount uses mTitleIds and getView
     * indexes all three by position.
     */
    private int[] mDrawableIds = null;
    private int[] mTitleIds = null;
    private int[] mColorIds = null;
    private boolean teachingShow = false;
    private int experimentTips = 0;
    /**
     * Badge for position 2 and the ImageView it was attached to; the view is compared by reference
     * to spot a new view for that row.
     */
    private q.rorbin.badgeview.a experimentQBadgeView = null;
    private ImageView experimentBadgeTarget = null;
    /**
     * The same pair for the unread count on position 4.
     */
    private q.rorbin.badgeview.a unreadQBadgeView = null;
    private ImageView unreadBadgeTarget = null;
    private int unreadMsgCount = 0;

    public MenuAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Positions 0 and 1 share the same icon, title and colour.
        mDrawableIds = new int[]{
                R.mipmap.ic_teaching,
                R.mipmap.ic_teaching,
                R.mipmap.ic_class,
                R.mipmap.ic_micro,
                R.mipmap.ic_help,
                R.mipmap.ic_macro};
        mTitleIds = new int[]{
               R.string.teaching_show,
               R.string.teaching_show,
               R.string.class_interaction,
               R.string.micro_image,
               R.string.teaching_help,
               R.string.macro_image};
        mColorIds = new int[]{
               R.color.purple,
               R.color.purple,
               R.color.blue,
               R.color.yellow,
               R.color.pink,
               R.color.green};
    }
    @Override
    public int getCount() {
        return mTitleIds == null ? 0 : mTitleIds.length;
    }

    @Override
    public Object getItem(int i) {
        // Items carry no data object; callers work with the position, which getItemId returns as
        // the id.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (view == null) {
            // Inflated with no parent, so the root's layout attributes from XML are not applied;
            // the holder caches the child lookups for reuse.
            view = mInflater.inflate(R.layout.layout_menu_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Visibility is set on every call, because a recycled view may carry the state of another
        // position. Position 0 is always gone, position 1 follows teachingShow, and positions 2 to
        // 5 are always visible.
        switch (i){
            case 4:
                // Position 4 carries the unread-message badge.
                updateUnreadMsgBadge(viewHolder.image);
                viewHolder.layout.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Position 2 carries the experiment-tips badge.
                showExperimentTipsBadge(viewHolder.image);
                viewHolder.layout.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 5:
                viewHolder.layout.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolder.layout.setVisibility(teachingShow?View.VISIBLE: View.GONE);
                break;
            case 0:
                viewHolder.layout.setVisibility(View.GONE);
                break;
        }

        // Colour, icon and title are set for every row, hidden ones included.
        viewHolder.layout.setBackgroundColor(ContextCompat.getColor(mContext, mColorIds[i]));
        viewHolder.image.setImageResource(mDrawableIds[i]);
        viewHolder.title.setText(mTitleIds[i]);

        return view;
    }

    /**
     * Each setter refreshes the whole list, so calling it with an unchanged value still reruns
     * getView.
     */
    public void setTeachingShow(boolean show){
        this.teachingShow = show;
        notifyDataSetChanged();
    }

    public void setExperimentTips(int tips){
        this.experimentTips = tips;
        notifyDataSetChanged();
    }

    public void setUnreadMsgCount(int count){
        this.unreadMsgCount = count;
        notifyDataSetChanged();
    }

    /**
     * Same as updateUnreadMsgBadge, for the experiment tips.
     */
    private void showExperimentTipsBadge(ImageView view){
        if(experimentTips!= 0){
            // Example: setExperimentTips(3) then setExperimentTips(5) with the same ImageView
            // creates one QBadgeView passing 3 to hV, then passes 5 to it in the else branch. If
            // the row's view changed in between, the old badge gets aE(true) and a new one is
            // created on the new view.
            if(experimentQBadgeView == null || experimentBadgeTarget != view){
                if(experimentQBadgeView != null){
                    experimentQBadgeView.aE(true);
                }
                experimentBadgeTarget = view;
                experimentQBadgeView = new QBadgeView(mContext)
                        .D(view)
                        .a(16.0F, true)
                        .hW(Gravity.BOTTOM | Gravity.START)
                        .hV(experimentTips);
            } else {
                experimentQBadgeView.hV(experimentTips);
            }
        } else {
            // A zero count leaves the cached badge and its target in place, so a later non-zero
            // count on the same view reuses it.
            if(experimentQBadgeView != null){
                experimentQBadgeView.aE(true);
            }
        }
    }

    /**
     * The first non-zero count creates the badge on the view passed in and caches it. Later counts
     * update that cached badge while the row keeps its view; a recycled row's new view gets a new
     * badge and the old one is hidden. A zero count hides the badge.
     */
    private void updateUnreadMsgBadge(ImageView view){
        if(unreadMsgCount != 0){
            if(unreadQBadgeView == null || unreadBadgeTarget != view){
                if(unreadQBadgeView != null){
                    unreadQBadgeView.aE(true);
                }
                unreadBadgeTarget = view;
                unreadQBadgeView = new QBadgeView(mContext)
                        .D(view)
                        .a(16.0F, true)
                        .hW(Gravity.BOTTOM | Gravity.START)
                        .hV(unreadMsgCount);
            } else {
                unreadQBadgeView.hV(unreadMsgCount);
            }
        } else {
            if(unreadQBadgeView != null){
                unreadQBadgeView.aE(true);
            }
        }
    }

    /**
     * Caches the row's layout, title and image lookups so recycled views skip findViewById.
     */
    private class ViewHolder{
        private LinearLayout layout = null;
        private TextView title = null;
        private ImageView image = null;

        public ViewHolder(View view) {
            layout = (LinearLayout) view.findViewById(R.id.layout);
            title = (TextView) view.findViewById(R.id.text);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
