/*
 * Null-object default for the camera source API; the given path is dropped.
 */
package com.lanreno.component.sdk.camera;

/**
 * Default CameraSourceApi: does nothing.
 */
public class EmptyCameraSourceApi implements CameraSourceApi {

    @Override
    public void configWebServerPath(String path) {
    }
}
