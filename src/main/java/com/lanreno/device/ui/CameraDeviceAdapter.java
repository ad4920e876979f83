/*
 * Binds each CameraDevice to one row of the swipe list. The base SwipeListManager calls bindItem
 * for each row and getItemType for its view type, and a tap on a row is passed to the inherited
 * item-click listener.
 */
package com.lanreno.device.ui;

import android.content.Context;
import android.view.View;

import com.lanreno.device.R;
import com.lanreno.device.model.CameraDevice;
import com.lanreno.device.swipelist.ItemViewHolder;
import com.lanreno.device.swipelist.SwipeListManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * The camera list's rows: the device's name and its address. A tap on a row goes to the item
 * click listener with the row's position.
 */
public class CameraDeviceAdapter extends SwipeListManager<CameraDevice> {

    public CameraDeviceAdapter(Context ctx, SwipeMenuRecyclerView rv, List<CameraDevice> dataList) {
        super(ctx, rv, dataList);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, CameraDevice item, final int position, int itemType) {
        String address = item.getIp() == null || item.getIp().isEmpty() ? "" : item.getIp() + ":" + item.getPort();
        holder.setText(R.id.device_name, item.getName())
                .setText(R.id.device_address, address)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after the row was bound
                        // still gets the click.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
    }

    @Override
    protected int getItemType(CameraDevice item, int position) {
        // Every row returns the same layout id as its type, so all rows share one layout.
        return R.layout.item_camera_device;
    }
}
