package com.serenegiant.usb;

/**
 * Stand-in for the USB camera library's Size (com.serenegiant.usb, a device library that is not
 * served and needs native code): one frame size the camera offers, in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
