/*
 * Shows a titled list of strings. Tapping a row reports the choice and closes the dialog, and
 * swiping a row reveals a delete button on the right. onCreateView builds the rounded layout and
 * finds the toolbar and list. setUiBeforShow then applies the title and installs the swipe menu
 * creator, click listener, a vertical layout manager, the adapter and a divider. The list given to
 * the constructor is the adapter's data and is edited in place when a delete is confirmed. Set the
 * title and selected item before the dialog is shown, since they are read during setup.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.panthera.R;
import com.lanreno.recyclerview.BaseRecyclerAdapter;
import com.lanreno.recyclerview.RecyclerViewHolder;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

public class SelectListDialog extends BaseDialog<SelectListDialog> {
    private Toolbar mToolbar = null;

    private SwipeMenuRecyclerView mSwipeMenuRecyclerView = null;

    /**
     * The same list object the caller passed in; confirmed deletions remove from it directly, so
     * the caller sees the change.
     */
    private List<String> mItems = null;

    private String mTitle = null;
    /**
     * A row whose text equals this value is drawn highlighted; null or empty turns highlighting
     * off.
     */
    private String mSelectedItem = null;

    private BaseRecyclerAdapter<String> mAdapter;

    private Callback mCallback = null;

    public SelectListDialog(Context context, List<String> items) {
        super(context);
        mItems = items;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        View inflate = View.inflate(mContext, R.layout.dialog_select_list, null);

        //设置圆角的背景
        inflate.setBackground(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"),
        		dp2px(5)));

        mToolbar = inflate.findViewById(R.id.toolbar);
        mSwipeMenuRecyclerView = inflate.findViewById(R.id.list);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // A null or empty title keeps the toolbar's existing title.
        if(!TextUtils.isEmpty(mTitle)) {
            mToolbar.setTitle(mTitle);
        }

        // 设置监听器。
        mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        // 创建线性布局管理器。
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);

        // 创建自定义Adapter。
        setupAdapter();

        // 添加默认的分割线。
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(
                ContextCompat.getColor(mContext, R.color.list_item_light));
        mSwipeMenuRecyclerView.addItemDecoration(itemDecoration);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSelectedItem(String item) {
        mSelectedItem = item;
    }
    /**
     * 菜单创建器。
     */
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Every row, whatever its view type, gets the same single right-side delete button,
            // dp80 wide and as tall as the row.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.dp80);
            // MATCH_PARENT：保持和Item一样高。

            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                    .setBackground(R.color.holo_red_light)
                    .setText(R.string.delete)
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧菜单。
        }
    };

    /**
     * 菜单点击监听。
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Close the swiped menu first so the row is back in place before it may be removed.
            menuBridge.closeMenu();
            int adapterPosition = menuBridge.getAdapterPosition();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            menuBridge.getPosition();

            // Only the right menu has an item, so this branch handles the delete button.
            if(direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                boolean confirmed = false;

                // With no callback, confirmed stays false and nothing is deleted; the callback
                // allows removal by returning true.
                if(mCallback != null) {
                    confirmed = mCallback.onItemDelete(adapterPosition, mItems.get(adapterPosition));
                }

                if(confirmed) {
                    mItems.remove(adapterPosition);
                    mAdapter.notifyItemRemoved(adapterPosition);
                    // Rebinding from the removed position onward refreshes the position each row's
                    // click listener captured. With items A, B, C and B deleted, C moves from 2 to
                    // 1, and its rebind passes 1 to onItemSelected.
                    mAdapter.notifyItemRangeChanged(adapterPosition, mAdapter.getItemCount());
                }
            }
        }
    };

    private void setupAdapter() {
        mAdapter = new BaseRecyclerAdapter<String>(mContext, mItems) {
            @Override
            public void bindData(final RecyclerViewHolder holder, final String item, final int position, int viewType) {
                // The text colour is set on every bind, so a recycled row loses a previous
                // highlight colour.
                holder.setText(android.R.id.text1, item)
                        .setTextColor(android.R.id.text1, R.color.font_secondary_text)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mCallback != null) {
                                    mCallback.onItemSelected(position, item);
                                }
                                // Any row tap closes the dialog, with or without a callback.
                                SelectListDialog.this.dismiss();
                            }
                        });
                // Matching is by string equality, so every row equal to mSelectedItem is shown in
                // red at size 18.
                if(!TextUtils.isEmpty(mSelectedItem) && item.equals(mSelectedItem)) {
                    holder.setTextColor(android.R.id.text1, R.color.holo_red_dark)
                    .setTextSize(android.R.id.text1, 18.0f);
                }
            }

            @Override
            public int getItemLayoutId(String item, int position) {
                // A platform layout whose TextView has the id android.R.id.text1, which bindData
                // targets.
                return android.R.layout.simple_selectable_list_item;
            }
        };
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
    }

    /**
     * onItemDelete returns true to let the dialog remove the item, or false to keep it.
     */
    public interface Callback {
        public void onItemSelected(int position, String item);
        public boolean onItemDelete(int position, String item);
    }
}
