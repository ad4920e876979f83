/*
 * Lists stored camera devices in a swipe list: a tap selects a device, swipe menus edit or delete
 * it, and the options menu adds one. Rows come from a CameraDeviceDao kept open for the activity's
 * life and are copied into mDataList, the list the adapter displays; each change to that list is
 * followed by a notify call. Selecting writes the id and type to SelectedCameraStore, returns the
 * device as a CamDevice under EXTRA_DATA with RESULT_OK, and finishes.
 */
package com.lanreno.device;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.device.db.CameraDeviceDao;
import com.lanreno.device.store.SelectedCameraStore;
import com.lanreno.device.ui.CameraDeviceAdapter;
import com.lanreno.device.ui.CameraDeviceDialog;
import com.lanreno.device.model.CameraDevice;
import com.lanreno.device.swipelist.SwipeListManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CameraDevicesActivity extends CameraDeviceBaseActivity {

    /**
     * Key under which the chosen CamDevice is put in the result Intent; callers of
     * toCameraDevices(Activity, int) read it from there.
     */
    public static final String EXTRA_DATA = "camera";
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView = null;
    private SwipeListManager<CameraDevice> mSuperRecycler = null;
    private List<CameraDevice> mDataList = null;
    /**
     * Opened in initContent and closed in onDestroy; the edit dialog's callback reloads through
     * it.
     */
    private CameraDeviceDao mCameraDb = null;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_camera_devices;
    }

    @Override
    protected void initContent(View thisView) {

        setToolbarTitle(R.string.camera_list);

        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) thisView.findViewById(R.id.list);

        mCameraDb = new CameraDeviceDao(this);
        mDataList = new ArrayList<>();
        // Copied into a separate list that the adapter holds, so rows can be appended or reloaded
        // in place.
        mDataList.addAll(mCameraDb.queryAll());

        mSuperRecycler = new CameraDeviceAdapter(this, mSwipeMenuRecyclerView, mDataList);

        mSuperRecycler.setIndexFilter(new int[]{0}); // 索引是0的不能拖拽和交换位置。
        mSuperRecycler.enableDelMenu(); // 滑动功能。
        mSuperRecycler.enableEditMenu();
        mSuperRecycler.list();
        mSuperRecycler.setOnItemClickListener(new SwipeListManager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectDevice(mDataList.get(position));
            }
        });
        mSuperRecycler.setOnItemDelClickListener(new SwipeListManager.OnItemDelClickListener() {
            @Override
            public boolean onItemDelClick(int position) {
                // position indexes mDataList, the same list the adapter shows.
                CameraDevice device = mDataList.get(position);
                deleteDevice(device);
                return true;
            }
        });
        mSuperRecycler.setOnItemEditClickListener(new SwipeListManager.OnItemEditClickListener() {
            @Override
            public void onItemEditClick(int position) {
                CameraDevice device = mDataList.get(position);
                showEditDialog(device);
            }
        });

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.menu_add) {
            showAddDialog();
        }
        // true is returned for any item; only menu_add does anything.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the DAO opened in initContent before the base teardown.
        mCameraDb.close();
        super.onDestroy();
    }

    private void showAddDialog() {
        CameraDeviceDialog dialog = new CameraDeviceDialog(this);
        dialog.setCallback(new CameraDeviceDialog.Callback() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onDeviceAdded(CameraDevice cameraDevice) {
                // Appends at the end and notifies just that range; with 3 rows, start is 3, the
                // new device lands at index 3, and the range is (3, 1).
                int start = mDataList.size();

                mDataList.add(cameraDevice);

                mSuperRecycler.notifyItemRangeInserted(start, mDataList.size() - start);
                mSuperRecycler.notifyItemRangeChanged(start, mDataList.size() - start);


            }
        });
        dialog.show();
    }

    private void showEditDialog(CameraDevice cameraDevice) {
        CameraDeviceDialog dialog = new CameraDeviceDialog(this, cameraDevice);
        dialog.setCallback(new CameraDeviceDialog.Callback() {
            @Override public void onDataChanged() {

                // After an edit the whole list is reloaded from the database and redrawn, rather
                // than patching the one row.
                mDataList.clear();
                mDataList.addAll(mCameraDb.queryAll());

                mSuperRecycler.notifyDataSetChanged();

            }

            @Override
            public void onDeviceAdded(CameraDevice cameraDevice) {

            }
        });
        dialog.show();
    }

    private void deleteDevice(CameraDevice device) {

        // Clears the selection when the deleted device is the selected one, so the stored
        // selection no longer points at a removed id.
        if (SelectedCameraStore.getSelectedId() == device.getId()) {
            SelectedCameraStore.clear();
        }
        mCameraDb.delete(device);

    }

    private void selectDevice(CameraDevice device) {
        SelectedCameraStore.setSelectedId(device.getId());
        SelectedCameraStore.setSelectedType(device.getType());

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_DATA, toCamDevice(device));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Same field copy as CameraDeviceApiImpl.toCamDevice; the two must be kept in step if
     * CamDevice changes.
     */
    private CamDevice toCamDevice(CameraDevice device) {
        CamDevice camDevice = new CamDevice();

        camDevice.setId(device.getId());
        camDevice.setIp(device.getIp());
        camDevice.setName(device.getName());
        camDevice.setPort(device.getPort());
        camDevice.setType(device.getType());

        return camDevice;
    }
}
