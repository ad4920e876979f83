/*
 * An immutable record of one fed frame. The data array is held as given, and length counts the
 * valid bytes, which can be fewer than size.
 */
package com.lanreno.camera.hub;

/**
 * One frame fed to a hub: its bytes, the buffer size, the length of valid data and its size in
 * pixels.
 */
public class HubFrame {
    public final byte[] data;
    public final int size;
    public final int length;
    public final int width;
    public final int height;

    public HubFrame(byte[] data, int size, int length, int width, int height) {
        this.data = data;
        this.size = size;
        this.length = length;
        this.width = width;
        this.height = height;
    }
}
