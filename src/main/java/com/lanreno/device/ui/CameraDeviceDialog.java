/*
 * Shows a form that creates or edits a CameraDevice and stores it through CameraDeviceDao. The
 * device given to the constructor sets the mode: onCreate picks the title and fills the fields
 * from it, and save either fills a new device or changes that same object in place. save checks
 * the input, stores the device, dismisses the dialog and only then calls the callback, so
 * setCallback must be called before OK is pressed.
 */
package com.lanreno.device.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanreno.device.R;
import com.lanreno.device.db.CameraDeviceDao;
import com.lanreno.device.model.CameraDevice;

/**
 * Adds a camera device (no device given) or edits one: its name, IP and port. OK stores it and
 * tells the callback: onDeviceAdded with the new device, onDataChanged after an edit.
 */
public class CameraDeviceDialog extends AppCompatDialog {

    /**
     * Null in add mode. In edit mode save writes into this same object, so the caller's instance
     * holds the new values afterwards.
     */
    private final CameraDevice mDevice;
    private Callback mCallback = null;
    private EditText mNameEdt = null;
    private EditText mIpEdt = null;
    private EditText mPortEdt = null;

    public CameraDeviceDialog(Context context) {
        this(context, null);
    }

    public CameraDeviceDialog(Context context, CameraDevice device) {
        super(context);
        mDevice = device;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_device);
        setTitle(mDevice == null ? R.string.add_camera : R.string.edit_camera);

        mNameEdt = (EditText) findViewById(R.id.device_name_edt);
        mIpEdt = (EditText) findViewById(R.id.device_ip_edt);
        mPortEdt = (EditText) findViewById(R.id.device_port_edt);

        if (mDevice != null) {
            mNameEdt.setText(mDevice.getName());
            mIpEdt.setText(mDevice.getIp());
            // The int port is shown as text so that save can read it back like the other fields.
            mPortEdt.setText(String.valueOf(mDevice.getPort()));
        }

        findViewById(R.id.device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.device_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = mNameEdt.getText().toString().trim();
        String ip = mIpEdt.getText().toString().trim();
        String port = mPortEdt.getText().toString().trim();
        // Every field is needed, and the port must be a number; the dialog stays open otherwise.
        if (TextUtils.isEmpty(name)) {
            mNameEdt.setError(getContext().getString(R.string.required_field));
            return;
        }
        if (TextUtils.isEmpty(ip)) {
            mIpEdt.setError(getContext().getString(R.string.required_field));
            return;
        }
        // isDigitsOnly is true for an empty string, so the empty check is also needed; allowing at
        // most 5 digits keeps parseInt from overflowing. For example, "8080" passes, while "80a"
        // and "" show the error.
        if (!TextUtils.isDigitsOnly(port) || TextUtils.isEmpty(port) || port.length() > 5) {
            mPortEdt.setError(getContext().getString(R.string.required_field));
            return;
        }

        CameraDevice device = mDevice == null ? new CameraDevice() : mDevice;
        // Only a new device gets a type; an edited device keeps the type it already had.
        if (mDevice == null) {
            // A device added here is a Wi-Fi camera.
            device.setType(1);
        }
        device.setName(name);
        device.setIp(ip);
        device.setPort(Integer.parseInt(port));

        // A DAO is opened and closed for each save, so none stays open while the dialog is
        // showing.
        CameraDeviceDao dao = new CameraDeviceDao(getContext());
        dao.save(device);
        dao.close();

        dismiss();
        if (mCallback != null) {
            if (mDevice == null) {
                mCallback.onDeviceAdded(device);
            } else {
                mCallback.onDataChanged();
            }
        }
    }

    public interface Callback {
        void onDataChanged();

        void onDeviceAdded(CameraDevice cameraDevice);
    }
}
