/*
 * An immutable width and height pair in pixels for one supported camera size.
 */
package com.lanreno.camera.preview;

/**
 * One width and height a camera offers for preview or capture, in pixels.
 */
public class CameraSize {
    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
