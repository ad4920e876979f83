/*
 * Implements DigiLabApi by forwarding login, logout, IP reporting, teaching replies and experiment
 * submission to a LanrenoServiceProxy that connect builds lazily and disconnect discards. Video
 * packing, file uploads and receiver action setup never touch the proxy. They go to
 * PacketPackager, FileUploader and the static DigiLabReceivers. submitExperimentSuccessful reads a
 * broadcast Intent and checks whether it carries a DataPacket whose command type equals
 * LanrenoServiceProxy.CMD_EXPERIMENT.
 */
package com.lanreno.digilab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;

import com.lanreno.common.util.AppUtils;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.digilab.receiver.DigiLabReceivers;
import com.lanreno.digilab.util.FileUploader;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.PacketPackager;
import com.lanreno.digilab.service.LanrenoServiceProxy;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Thin wrapper over LanrenoServiceProxy. Service calls made before connect() or after disconnect()
 * are silently dropped, and isConnected() reports false.
 */
public class DigiLabApiImpl implements DigiLabApi {

    private Context mContext = null;
    /**
     * Null until connect() runs and reset to null by disconnect(), so the next connect builds a
     * fresh proxy.
     */
    private LanrenoServiceProxy mLanrenoServiceProxy = null;

    public DigiLabApiImpl(Context ctx) {
        mContext = ctx;
    }

    @Override
    public boolean isConnected() {
        if (mLanrenoServiceProxy != null) {
            return mLanrenoServiceProxy.isConnected();
        }

        return false;
    }

    @Override
    public void connect() {
        connectService();
    }

    @Override
    public void disconnect() {
        disconnectService();
    }

    @Override
    public void login(String name, String userId) {
        if (mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.login(name, userId);
        }
    }

    @Override
    public void logout() {
        if (mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.logout();
        }
    }

    @Override
    public void reportIpAddress(String ipAddress, int port) {
        if (mLanrenoServiceProxy != null) {
            // The port goes to the proxy as a decimal string; for example, 8080 becomes "8080".
            mLanrenoServiceProxy.reportIpAddress(ipAddress, String.valueOf(port));
        }
    }

    @Override
    public void acceptTeaching() {
        if (mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.acceptTeaching();
        }
    }

    @Override
    public void rejectTeaching() {
        if (mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.rejectTeaching();
        }
    }

    @Override
    public byte[] packagingVideo(ByteBuffer data, MediaCodec.BufferInfo info, int w, int h) {
        return PacketPackager.pack(data, info, w, h);
    }

    @Override
    public void submitExperiment(Bitmap fov, int captureWidth, String comment, byte[] video) {
        if (mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.submitExperiment(fov, captureWidth, comment, video);
        }
    }

    @Override
    public boolean submitExperimentSuccessful(Intent intent) {
        // An absent connectivity_Flags extra reads as 0 and leads to false. Only a value of 2 goes
        // on to read the packet.
        if (intent.getIntExtra("connectivity_Flags", 0) == 2) {

            DataPacket packet = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");

            // True only when the packet's command type equals CMD_EXPERIMENT.
            return packet.cmdType == LanrenoServiceProxy.CMD_EXPERIMENT;
        }

        return false;
    }

    @Override
    public void uploadFiles(final List<String> files) {
        // A new uploader is built for each call. Its listener captures files so that every
        // progress broadcast reports the total count.
        FileUploader uploader = new FileUploader();
        uploader.setListener(new FileUploader.UploadProgressListener() {

            @Override
            public void onPreExecute() {
                // Sends an initial broadcast with zero done before the upload starts.
                DigiLabReceivers.sendUploadProgress(mContext, files.size(), 0);
            }

            @Override
            public void onProgressUpdate(int progress) {
                // Adds one to the reported progress before broadcasting, so a progress of 0 out of
                // 3 files is sent as 1 of 3.
                DigiLabReceivers.sendUploadProgress(mContext, files.size(), progress + 1);

            }

            @Override
            public void onPostExecute() {

            }
        });

        uploader.upload(AppUtils.getRootDir(mContext), files);
    }

    @Override
    public void configTeachingReceiver(String action) {
        DigiLabReceivers.setTeachingReceiver(action);
    }

    @Override
    public void configTeacherSideStateReceiver(String action) {
        DigiLabReceivers.setTeacherSideStateReceiver(action);
    }

    @Override
    public void configChatReceiver(String action) {
        DigiLabReceivers.setChatReceiver(action);
    }

    @Override
    public void configExperimentalReceiver(String action) {
        DigiLabReceivers.setExperimentalReceiver(action);
    }

    @Override
    public void configFileReceiver(String action) {
        DigiLabReceivers.setFileReceiver(action);
    }

    @Override
    public void configUploadFilesReceiver(String action) {
        DigiLabReceivers.setUploadFilesReceiver(action);
    }

    @Override
    public void registerTeacherServerLocalBroadcast(Context ctx, BroadcastReceiver receiver) {
        AppUtils.registerLocalReceiver(ctx, receiver, DigiLabReceivers.getTeacherServerIntentFilter());
    }

    private void connectService() {
        // An existing proxy is reused, so repeated connect calls keep one instance.
        if (mLanrenoServiceProxy == null) {
            mLanrenoServiceProxy = new LanrenoServiceProxy(mContext);
        }

        // Calls connect only when the proxy reports it is not connected yet.
        if (!mLanrenoServiceProxy.isConnected()) {
            mLanrenoServiceProxy.connect();
        }
    }

    private void disconnectService() {
        if (mLanrenoServiceProxy != null) {
            // Disconnects first, then drops the reference so isConnected and the forwarding
            // methods treat the service as gone.
            mLanrenoServiceProxy.disconnect();
            mLanrenoServiceProxy = null;
        }
    }

}
