/*
 * Lists the objective magnification labels kept in ObjectiveXStore and lets the user add or delete
 * them. loadObjectives loads the list into a fresh adapter. Adding goes through an input dialog
 * that writes a new list to the store, and the dialog's dismissal reloads the screen from the
 * store. Deleting happens from a right-side swipe menu, which edits mList in place and then saves
 * it back.
 */
package com.lanreno.calibration;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.calibration.widget.InputDialog;
import com.lanreno.recyclerview.BaseRecyclerAdapter;
import com.lanreno.recyclerview.RecyclerViewHolder;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveXCustomizeActivity extends CalibrationBaseActivity {

    private SwipeMenuRecyclerView mSwipeMenuRecyclerView = null;
    /**
     * The list shown by mAdapter; deleteObjective edits it and saves it as the stored list.
     */
    private List<String> mList = null;
    private BaseRecyclerAdapter<String> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_objective_x_customize;
    }

    @Override
    protected void initViews(View fragmentView) {
        setTitleText(R.string.objective_x_list);

        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) fragmentView.findViewById(R.id.recycler_view);
        mSwipeMenuRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        // 菜单点击监听。
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        loadObjectives();
        // 添加分割线
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(ContextCompat.getColor(this, R.color.list_item_light));
        mSwipeMenuRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Every menu item is reported as handled, but only the add item does anything.
        if (id == R.id.menu_add) {
            showAddDialog();
        }
        return true;
    }

    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Every row gets the same single right-side delete button, its width read in pixels
            // from the dp80 dimension.
            int width = getResources().getDimensionPixelSize(R.dimen.dp80);

            // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
            // 2. 指定具体的高，比如80;
            // 3. WRAP_CONTENT，自身高度，不推荐;
            SwipeMenuItem deleteItem = new SwipeMenuItem(ObjectiveXCustomizeActivity.this).
                    setBackground(R.color.holo_red_light)
                    .setText(R.string.delete)
                    .setTextColor(Color.WHITE).setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
        }
    };

    private void loadObjectives() {
        // Replaces both the list and the adapter on each call, so a reload after adding shows the
        // stored order from scratch.
        mList = ObjectiveXStore.getObjectives();
        mAdapter = new BaseRecyclerAdapter<String>(this, mList) {
            @Override
            public void bindData(RecyclerViewHolder holder, String s, int position, int viewType) {
                // Each row shows its label in the platform's one-line list layout.
                holder.setText(android.R.id.text1, s)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
            }

            @Override
            public int getItemLayoutId(String s, int position) {
                return android.R.layout.simple_list_item_1;
            }
        };
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
    }

    private void showAddDialog() {
        InputDialog inputDialog = new InputDialog(this, new InputDialog.InputCallback() {
            @Override
            public boolean onConfirm(String inputText) {
                // Empty input saves nothing and returns false; otherwise the label is saved with
                // an X appended, so "40" is stored as "40X".
                if (!TextUtils.isEmpty(inputText)) {
                    // Works on a copy, which leaves the list returned by getObjectives unchanged
                    // until the store is written.
                    List<String> objectiveList = new ArrayList<String>(ObjectiveXStore.getObjectives());
                    objectiveList.add(inputText + "X");
                    ObjectiveXStore.saveObjectives(objectiveList);
                    return true;
                }
                return false;
            }
        });
        inputDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Reloading on dismissal picks up the saved label, and it runs however the dialog closes.
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadObjectives();
            }
        });
        inputDialog.show();
    }

    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int adapterPosition = menuBridge.getAdapterPosition();
            // The menu is closed before the row is removed.
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            menuBridge.getPosition();
            // -1: the menu on the right side of the item
            if (direction == -1) {
                // adapterPosition indexes mList directly, since the adapter is built over that
                // list.
                deleteObjective(adapterPosition);
            }
        }
    };

    private void deleteObjective(int index) {
        mList.remove(index);
        // Rows after the removed one are rebound so that their positions match the shortened list.
        mAdapter.notifyItemRemoved(index);
        mAdapter.notifyItemRangeChanged(index, mAdapter.getItemCount());
        // The edited in-memory list becomes the stored list.
        ObjectiveXStore.saveObjectives(mList);
    }
}
