/*
 * Null-object DigiLabApi: every void method has an empty body and every query returns a fixed
 * default, so callers can hold a DigiLabApi without null checks and calls simply have no effect.
 * No state is kept between calls.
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
 * Default implementation of DigiLabApi, this implementation does nothing and returns defaults.
 *
 */
public class EmptyDigiLabApi implements DigiLabApi {

    public EmptyDigiLabApi() {
    }
		
	@Override
	public void configTeachingReceiver(String receiver) {
		
	}
	
	@Override
	public void configChatReceiver(String receiver) {
		
	}
	
	@Override
	public void configExperimentalReceiver(String receiver) {
		
	}
	
	@Override
	public void configTeacherSideStateReceiver(String receiver) {
		
	}
	
	@Override
	public void configFileReceiver(String receiver) {
		
	}

    @Override
    public void configUploadFilesReceiver(String receiver) {

    }

    /**
     * The given receiver is not registered, so it is never called through this implementation.
     */
    @Override
	public void registerTeacherServerLocalBroadcast(Context context, BroadcastReceiver receiver) {

	}

    @Override
    public void reportIpAddress(String ipAddress, int port) {

    }

    @Override
    public void uploadFiles(List<String> paths) {

    }

    @Override
    public void submitExperiment(Bitmap fov, int captureWidth, String comment, byte[] video) {

    }

    @Override
    public boolean submitExperimentSuccessful(Intent intent) {
        // Always false, so a caller treats every submission as unsuccessful.
        return false;
    }

    @Override
    public boolean isConnected() {

        // Always reports disconnected, and connect does not change that.
        return false;
    }

    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {

    }

    @Override
	public void login(String name, String userId) {

    }

    @Override
    public void logout() {

    }

    @Override
	public void rejectTeaching() {
		
	}

    @Override
    public void acceptTeaching() {

    }

    @Override
    public byte[] packagingVideo(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int width, int height) {

        // A new zero-length array rather than null, so callers may read its length without a null
        // check.
        return new byte[0];
    }
}
