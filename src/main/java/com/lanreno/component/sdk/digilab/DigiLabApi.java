/*
 * Contract for the DigiLab link: naming broadcast receivers per message kind, registering a local
 * receiver, login and logout, connecting, accepting or rejecting teaching, uploading files,
 * submitting an experiment with image, comment and video bytes, and turning encoded video buffers
 * into bytes. EmptyDigiLabApi implements every method as a no-op returning defaults.
 */
package com.lanreno.component.sdk.digilab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The DigiLab Api.
 */
public interface DigiLabApi {

    void configTeachingReceiver(String receiver);

    void configChatReceiver(String receiver);

    void configExperimentalReceiver(String receiver);

    void configTeacherSideStateReceiver(String receiver);

    void configFileReceiver(String receiver);

    void configUploadFilesReceiver(String receiver);

    void registerTeacherServerLocalBroadcast(Context context, BroadcastReceiver receiver);

    void reportIpAddress(String ipAddress, int port);

    void uploadFiles(List<String> paths);

    void submitExperiment(Bitmap fov, int captureWidth, String comment, byte[] video);

    /**
     * Takes a received Intent and reports whether a submission succeeded.
     */
    boolean submitExperimentSuccessful(Intent intent);

    void login(String name, String userId);

    void logout();

    void rejectTeaching();

    void acceptTeaching();

    byte[] packagingVideo(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, int width, int height);

    boolean isConnected();

    void connect();

    void disconnect();
}
