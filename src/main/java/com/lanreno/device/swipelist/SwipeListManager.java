/*
 * Base class for list screens that show a List in a SwipeMenuRecyclerView, with optional Edit and
 * Delete buttons revealed by swiping a row to the right side. A subclass supplies bindItem and
 * getItemType, and setupAdapter wraps them in an anonymous ItemAdapter over the same list object
 * the caller passed in. The enable flags and the index filter are read inside onCreateMenu, not at
 * setup time. Menu clicks go either to the edit listener or to deleteItem, which removes the entry
 * from the shared list and notifies the adapter.
 */
package com.lanreno.device.swipelist;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanreno.device.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

public abstract class SwipeListManager<T> {

    /**
     * Passed straight to LinearLayoutManager.setOrientation, whose HORIZONTAL and VERTICAL
     * constants are 0 and 1.
     */
    public final static int HORIZONTAL = 0;
    public final static int VERTICAL = 1;

    protected Context mContext = null;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView = null;
    /**
     * Stored by reference, so deleteItem's remove also shrinks the caller's list.
     */
    private List<T> mDataList = null;
    private ItemAdapter<T> mAdapter = null;
    private boolean mDelMenuAdded = false;
    private boolean mEditMenuAdded = false;
    /**
     * Adapter positions that get no swipe menu items. Null means every row gets them.
     */
    private int[] mIndexFilter = null;

    public SwipeListManager(Context ctx, SwipeMenuRecyclerView rv, List<T> dataList) {
        mContext = ctx;
        mDataList = dataList;
        mSwipeMenuRecyclerView = rv;
    }

    public void enableDelMenu() {
        mDelMenuAdded = true;
    }

    public void enableEditMenu() {
        mEditMenuAdded = true;
    }

    public void setIndexFilter(int[] index) {
        mIndexFilter = index;
    }

    /**
     * Shortcut for a vertical list with swipe menus and the default divider.
     */
    public void list() {
        setupRecycler(VERTICAL, true);
    }

    public void setupRecycler(int orientation, boolean addItemDecoration) {
        // The swipe creator and the click listener are installed only in the vertical case.
        if (orientation == VERTICAL) {
            mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
            mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(orientation);

        // Passing null as the decoration selects the default divider when addItemDecoration is
        // true.
        setupAdapter(layoutManager, addItemDecoration, null);
    }

    public void setupAdapter(RecyclerView.LayoutManager layoutManager, boolean addItemDecoration, RecyclerView.ItemDecoration decoration) {
        // 为SwipeMenuRecyclerView适配Adapter
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        // The anonymous adapter forwards both hooks to this manager, so subclasses never subclass
        // ItemAdapter directly.
        mAdapter = new ItemAdapter<T>(mContext, mDataList) {
            @Override
            public void bindItem(ItemViewHolder holder, T item, int position, int itemType) {
                SwipeListManager.this.bindItem(holder, item, position, itemType);
            }

            @Override
            public int getItemType(T item, int position) {
                return SwipeListManager.this.getItemType(item, position);
            }
        };
        mSwipeMenuRecyclerView.setAdapter(mAdapter);

        if (addItemDecoration) {
            // The default divider uses the list_item_light color.
            if (decoration == null) {
                decoration = new DefaultItemDecoration(ContextCompat.getColor(mContext, R.color.list_item_light));
            }
            // RecyclerView keeps every decoration added to it, so each call with addItemDecoration
            // true adds one more.
            mSwipeMenuRecyclerView.addItemDecoration(decoration);
        }

    }

    /**
     * Does nothing until setupAdapter has created the adapter. The same holds for the two range
     * notifications below.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Linear scan of the filter. For example, a filter of {0} makes position 0 return
            // here, leaving both menus empty.
            if (mIndexFilter != null) {
                int len = mIndexFilter.length;
                for (int i = 0; i < len; ++i) {
                    if (position == mIndexFilter[i]) {
                        return;
                    }
                }
            }

            // One width, taken from the dp80 dimension, is used for both buttons.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.dp80);

            // Edit is added before Delete, so when both are enabled Edit is right-menu index 0 and
            // Delete is index 1. The click listener relies on this order.
            if (mEditMenuAdded) {
                SwipeMenuItem editItem = new SwipeMenuItem(mContext).setBackground(android.R.color.darker_gray)
                        .setText(R.string.edit)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(editItem); // 在Item右侧添加一个菜单。
            }

            if (mDelMenuAdded) {
                SwipeMenuItem delItem = new SwipeMenuItem(mContext).setBackground(R.color.holo_red_light)
                        .setText(R.string.delete)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(delItem); // 在Item右侧添加一个菜单。
            }
        }
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int adapterPosition = menuBridge.getAdapterPosition();
            // The menu is closed before dispatching, whichever button was tapped.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int position = menuBridge.getPosition(); // 菜单在Item中的位置。

            // 菜单在Item右侧，并且是左侧第一个。
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // Index 0 goes to the edit listener, if one is set, when edit is enabled. It is
                // delete only in the delete-only menu, where delete sits at index 0.
                if (position == 0) {
                    // If edit is enabled but no edit listener is set, tapping Edit does nothing.
                    if (mOnItemEditClickListener != null && mEditMenuAdded) {
                        mOnItemEditClickListener.onItemEditClick(adapterPosition);
                    } else if (mDelMenuAdded && !mEditMenuAdded) {
                        deleteItem(adapterPosition);
                    }
                } else if (position == 1) {
                    // Index 1 exists only when both buttons are enabled, so it is always Delete.
                    deleteItem(adapterPosition);
                }
            }
        }
    };

    protected OnItemClickListener mOnItemClickListener = null;
    protected OnItemDelClickListener mOnItemDelClickListener = null;
    protected OnItemEditClickListener mOnItemEditClickListener = null;

    /**
     * The delete listener can veto removal by returning false. With no listener, or with delete
     * not enabled, the item is always removed. After removal, the range change rebinds the rows
     * from index onward so their positions stay current; for example, removing index 2 of 5
     * rebinds the rows that are now at index 2 and 3.
     */
    private void deleteItem(int index) {
        boolean doRemove = true;

        if (mOnItemDelClickListener != null && mDelMenuAdded) {
            doRemove = mOnItemDelClickListener.onItemDelClick(index);
        }

        if (doRemove) {
            mDataList.remove(index);
            mAdapter.notifyItemRemoved(index);
            mAdapter.notifyItemRangeChanged(index, mAdapter.getItemCount());
        }
    }

    /**
     * Called by the adapter for each row it binds, with the type returned by getItemType for the
     * same position.
     */
    protected abstract void bindItem(ItemViewHolder holder, T item, int position, int itemType);

    protected abstract int getItemType(T item, int position);

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnItemDelClickListener(OnItemDelClickListener l) {
        mOnItemDelClickListener = l;
    }

    public void setOnItemEditClickListener(OnItemEditClickListener l) {
        mOnItemEditClickListener = l;
    }

    public interface OnItemDelClickListener {
        boolean onItemDelClick(int index); // return whether remove it
    }

    public interface OnItemEditClickListener {
        void onItemEditClick(int index);
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

}
