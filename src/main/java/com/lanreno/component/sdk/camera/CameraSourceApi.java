package com.lanreno.component.sdk.camera;

/**
 * The camera source API.
 */
public interface CameraSourceApi {

    /** The folder that the web client's pages are served from. */
    void configWebServerPath(String path);
}
