/*
 * Contract for a hub that is started and stopped, given a resolution and a bound camera, and fed
 * frames, raw bytes and parameter values.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.FrameFormat;

public interface CameraHub {

    void start();

    void stop();

    void feedFrame(byte[] frame, int size, int length, int width, int height);

    void feedData(byte[] data, int size, int width, int height);

    void setResolution(FrameFormat format, int width, int height);

    void bindCamera(Camera2 camera);

    void setHubParam(float value, Object type);

}
