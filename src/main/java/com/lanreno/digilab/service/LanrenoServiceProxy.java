/*
 * Binds the classroom service and turns each request into bytes for it. connect binds
 * asynchronously: mService is set only when onServiceConnected arrives, so calls made between
 * connect and that callback are dropped like calls made while unbound. The packet requests build a
 * DataPacket, and send frames it before passing it to sendMsgToTeacherServer. Remote and I/O
 * failures are logged and swallowed, so callers learn nothing of success or failure.
 */
package com.lanreno.digilab.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanreno.digilab.ILanrenoService;
import com.lanreno.digilab.protocol.DataPacket;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Binds the classroom service, which links the app to the teacher server, and talks to it through
 * ILanrenoService. Login and logout are calls of their own; every other request goes out through
 * sendMsgToTeacherServer as a packet: cmdType (int), data length (int), data. Calls made while the
 * service is not bound are dropped.
 */
public class LanrenoServiceProxy {

    private static final String TAG = "LanrenoServiceProxy";

    /** The action the classroom service answers binds on. */
    public static final String ACTION_BIND = "com.lanreno.sdk.action.BIND_LANRENO_SERVICE";

    public static final int CMD_EXPERIMENT = 2;
    public static final int CMD_REPORT_IP = 3;
    public static final int CMD_ACCEPT_TEACHING = 4;
    public static final int CMD_REJECT_TEACHING = 5;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context mContext;
    private ILanrenoService mService = null;
    /**
     * True only while bindService has succeeded and unbindService has not yet been called; this
     * guards unbindService, which throws for a connection that is not bound.
     */
    private boolean mBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ILanrenoService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding itself remains, so mBound stays true and the system can deliver the
            // service again through onServiceConnected.
            mService = null;
        }
    };

    public LanrenoServiceProxy(Context context) {
        // The application context outlives any activity, so a binding held here does not keep an
        // activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isConnected() {
        return mService != null;
    }

    /** A bind that never delivered the service is dropped before binding again. */
    public void connect() {
        disconnect();
        Intent intent = new Intent(ACTION_BIND);
        // setPackage makes the intent explicit to this app's package, which newer Android versions
        // require for binding services.
        intent.setPackage(mContext.getPackageName());
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        // Cleared even when not bound, so isConnected turns false at once; an unbind does not
        // deliver onServiceDisconnected.
        mService = null;
    }

    public void login(String name, String userId) {
        if (mService == null) {
            return;
        }
        try {
            mService.login(name, userId);
        } catch (RemoteException e) {
            Log.w(TAG, "login", e);
        }
    }

    public void logout() {
        if (mService == null) {
            return;
        }
        try {
            mService.logout();
        } catch (RemoteException e) {
            Log.w(TAG, "logout", e);
        }
    }

    /** Sends {"ip": ipAddress, "port": port} as UTF-8 JSON. */
    public void reportIpAddress(String ipAddress, String port) {
        try {
            JSONObject json = new JSONObject();
            json.put("ip", ipAddress);
            // The port goes in as a JSON string, so 8080 appears as "8080", not as a number.
            json.put("port", port);
            send(new DataPacket(CMD_REPORT_IP, json.toString().getBytes(UTF_8)));
        } catch (JSONException e) {
            Log.w(TAG, "reportIpAddress", e);
        }
    }

    public void acceptTeaching() {
        // The packet has no data, so send turns it into 8 bytes: cmdType 4, then length 0.
        send(new DataPacket(CMD_ACCEPT_TEACHING, new byte[0]));
    }

    public void rejectTeaching() {
        send(new DataPacket(CMD_REJECT_TEACHING, new byte[0]));
    }

    /**
     * Data: captureWidth (int), then the comment (UTF-8), the field of view (JPEG) and the video,
     * each as length (int) and bytes; a missing part has length 0.
     */
    public void submitExperiment(Bitmap fov, int captureWidth, String comment, byte[] video) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(captureWidth);
            writeBlock(out, comment == null ? null : comment.getBytes(UTF_8));
            byte[] image = null;
            if (fov != null) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                fov.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                image = jpeg.toByteArray();
            }
            writeBlock(out, image);
            writeBlock(out, video);
        } catch (IOException e) {
            Log.w(TAG, "submitExperiment", e);
            return;
        }
        // For example, comment "hi" with no image and no video gives 4+6+4+4 = 18 bytes; send then
        // adds cmdType 2 and length 18, for 26 bytes in all. The payload is built even while
        // unbound, and only send drops it.
        send(new DataPacket(CMD_EXPERIMENT, bytes.toByteArray()));
    }

    private static void writeBlock(DataOutputStream out, byte[] block) throws IOException {
        if (block == null) {
            // A null block and an empty one are both written as length 0, so the reader cannot
            // tell them apart.
            out.writeInt(0);
        } else {
            out.writeInt(block.length);
            out.write(block);
        }
    }

    private void send(DataPacket packet) {
        // Checked before any bytes are built, so nothing is framed while unbound.
        if (mService == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(packet.cmdType);
            writeBlock(out, packet.data);
            mService.sendMsgToTeacherServer(bytes.toByteArray());
        } catch (IOException | RemoteException e) {
            Log.w(TAG, "sendMsgToTeacherServer", e);
        }
    }
}
