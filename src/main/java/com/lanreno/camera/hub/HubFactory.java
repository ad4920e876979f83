/*
 * Every call returns a fresh LocalCameraHub.
 */
package com.lanreno.camera.hub;

/**
 * Makes the hub HubManager binds to preview and UVC cameras.
 */
public class HubFactory {

    public static CameraHub createHub() {
        return new LocalCameraHub();
    }
}
