package com.jiangdg.a;

import com.serenegiant.usb.Size;

import java.util.List;

/**
 * Stand-in for the USB camera library's camera controls type (com.jiangdg, a device library that
 * is not served and needs native code; the name stays as it is called): kX() tells whether a
 * camera is open, bt(code) reads the UVC control with that code and Z(code, value) writes it.
 */
public interface a_2 {

    boolean kX();

    int bt(int code);

    void Z(int code, int value);

    List<Size> getSupportedPreviewSizes();
}
