/*
 * Turns a SwipeMenuRecyclerView and a caller-owned list into a working list with right-hand swipe
 * actions. Subclasses supply the layout choice per item (getViewType) and the binding (convert). A
 * layout manager must be bound first, through list, initLayoutManager or
 * setLayoutManagerWithDecoration, because that step creates the adapter that clear and deletion
 * rely on. The swipe creator builds edit and delete items per row, and the click listener sends a
 * tapped item either to the edit callback or to deleteItem.
 */
package com.lanreno.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.List;

/**
 * 基于SwipeRecyclerview实现的列表组件，可用于任何列表场景
 * 支持增加左右简单的操作菜单（目前只支持对右侧菜单增加编辑item、删除item的响应操作）
 */
public abstract class SwipeMenuListHelper<T> {
    /**
     * Aliases for LinearLayoutManager's orientations, meant for initLayoutManager.
     */
    public final static int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public final static int VERTICAL = LinearLayoutManager.VERTICAL;

    protected Context mContext = null;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView = null;
    private List<T> mDataList = null;
    private BaseRecyclerAdapter<T> mAdapter;

    /**
     * Read each time a row's menu is built and each time a menu item is clicked, so they should be
     * set before rows appear.
     */
    private boolean mDelMenuAdded = false;
    private boolean mEditMenuAdded = false;

    /**
     * Adapter positions that get no swipe menu; null means every row gets one.
     */
    private int[] mIndexFilter = null;

    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            // A row whose position is listed returns before any item is added, so its menu stays
            // empty.
            if (mIndexFilter != null) {
                int size = mIndexFilter.length;
                for (int i = 0; i < size; i++) {
                    if (position == mIndexFilter[i]) {
                        return;
                    }
                }
            }

            // Both buttons share one width from the dp80 dimension resource and fill the row's
            // height.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.dp80);

            // Edit is added before delete, so with both present edit is menu index 0 and delete is
            // index 1. With delete alone, delete sits at index 0.
            if (mEditMenuAdded) {
                swipeRightMenu.addMenuItem(new SwipeMenuItem(mContext)
                        .setBackground(android.R.color.darker_gray)
                        .setText(R.string.edit)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (mDelMenuAdded) {
                swipeRightMenu.addMenuItem(new SwipeMenuItem(mContext)
                        .setBackground(R.color.holo_red_light)
                        .setText(R.string.delete)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    };

    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
            int position = swipeMenuBridge.getAdapterPosition();
            swipeMenuBridge.closeMenu();

            int direction = swipeMenuBridge.getDirection();
            int menuPosition = swipeMenuBridge.getPosition();

            // Only right-hand menus are handled; left-menu clicks do nothing.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // Index 0 means edit when the edit item is present and an edit listener is set;
                // otherwise, with delete enabled, it is taken as the lone delete item. Index 1
                // exists only when both items are present, and it leads to deleteItem.
                if (menuPosition == 0) {
                    if (mOnItemEditClickListener != null && mEditMenuAdded) {
                        mOnItemEditClickListener.onItemEditClick(position);
                    } else if (mDelMenuAdded) {
                        deleteItem(position);
                    }
                } else if (menuPosition == 1) {
                    deleteItem(position);
                }
            }
        }
    };

    /**
     * The list is held by reference, and the helper removes and clears entries on it directly.
     */
    public SwipeMenuListHelper(Context context,
                               SwipeMenuRecyclerView swipeMenuRecyclerView,
                               List<T> dataList) {
        mContext = context;
        mDataList = dataList;
        mSwipeMenuRecyclerView = swipeMenuRecyclerView;
    }

    /**
     * 启用删除菜单
     */
    public void enableDeleteMenu() {
        mDelMenuAdded = true;
    }

    /**
     * 初始化为垂直的List
     */
    public void list() {
        initLayoutManager(VERTICAL, true);
    }

    /**
     * 初始化列表
     */
    public void initLayoutManager(int orientation, boolean addItemDecoration) {
        // Swipe menus and their click handling are set up only for vertical lists; a horizontal
        // list gets neither.
        if (orientation == VERTICAL) {
            mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
            mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(orientation);

        bindLayoutManager(layoutManager, addItemDecoration, null);
    }

    public void setLayoutManagerWithDecoration(RecyclerView.LayoutManager layoutManager,
                                               RecyclerView.ItemDecoration itemDecoration) {
        bindLayoutManager(layoutManager, true, itemDecoration);
    }

    /**
     * Each call builds a new adapter over the same list. When hasItemDecorator is true it also
     * adds one more decoration, so calling it twice stacks decorations.
     */
    public void bindLayoutManager(RecyclerView.LayoutManager layoutManager,
                                  boolean hasItemDecorator,
                                  RecyclerView.ItemDecoration itemDecoration) {
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new BaseRecyclerAdapter<T>(mContext, mDataList) {
            @Override
            public void bindData(RecyclerViewHolder recyclerViewHolder, T item,
                                int position, int viewType) {
                // The adapter forwards binding and layout choice to the subclass hooks, which
                // keeps this helper generic over T.
                SwipeMenuListHelper.this.convert(recyclerViewHolder, item, position, viewType);
            }

            @Override
            public int getItemLayoutId(T item, int position) {
                return SwipeMenuListHelper.this.getViewType(item, position);
            }
        };

        mSwipeMenuRecyclerView.setAdapter(mAdapter);

        if (hasItemDecorator) {
            if (itemDecoration == null) {
                // Without a given decoration, a DefaultItemDecoration in the list_item_light
                // colour is used.
                itemDecoration = new DefaultItemDecoration(ContextCompat.getColor(mContext, R.color.list_item_light));
            }

            mSwipeMenuRecyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * The result is returned as the adapter's getItemLayoutId for that item.
     */
    protected abstract int getViewType(T item, int position);

    protected abstract void convert(RecyclerViewHolder recyclerViewHolder, T item,
                                    int position, int viewType);

    public void notifyDataSetChanged() {
        // Does nothing until a layout manager has been bound and the adapter exists.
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

    /**
     * 清空数据
     */
    public void clear() {
        // The size is taken before clearing so the removal notice covers every former row; for
        // example, 7 items give notifyItemRangeRemoved(0, 7). Unlike the notify methods there is
        // no adapter check, so this must follow a layout-manager bind.
        int cnt = mDataList.size();
        mDataList.clear();
        mAdapter.notifyItemRangeRemoved(0, cnt);
    }

    private void deleteItem(int position) {
        boolean ok = true;
        // The delete listener can veto, and returning false keeps the row. It is asked only when
        // the delete menu is enabled; otherwise the row is removed without asking.
        if (mOnItemDelClickListener != null && mDelMenuAdded) {
            ok = mOnItemDelClickListener.onItemDelete(position);
        }
        if (ok) {
            mDataList.remove(position);
            mAdapter.notifyItemRemoved(position);
            // After the removal notice, rows from position onward are rebound so they pick up
            // their new positions. For example, deleting row 2 of 5 leaves 4 items and rebinds
            // from row 2.
            mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
        }
    }

    /**
     * click item click and it will give position
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * delete
     */
    public interface OnItemDeleteListener {
        /**
         * Return true to let the helper remove the row, false to keep it.
         */
        boolean onItemDelete(int position);
    }

    /**
     * edit click
     */
    public interface OnItemEditClickListener {
        void onItemEditClick(int position);
    }

    protected OnItemClickListener mOnItemClickListener = null;

    /**
     * Consulted by deleteItem before a row is removed.
     */
    protected OnItemDeleteListener mOnItemDelClickListener = null;

    /**
     * Receives edit clicks for menu index 0; protected, so subclasses can assign it.
     */
    protected OnItemEditClickListener mOnItemEditClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDelClickListener = listener;
    }
}
