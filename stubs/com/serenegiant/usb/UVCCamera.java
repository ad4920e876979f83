package com.serenegiant.usb;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the USB (UVC) camera itself and the library's driver for it (com.serenegiant.usb,
 * a device library that is not served and needs native code): one camera that is always plugged
 * in. While previewing it draws its own frames, ten a second, at the preview size set: eight colour
 * bars, a black block in the top-left corner (so mirroring shows) and a white line that moves
 * right by one step each frame. Frames come as NV21 or as JPEG. It keeps the UVC controls it is
 * given and takes JPEG pictures of the current frame at any size.
 */
public class UVCCamera {

    public static final int PIXEL_FORMAT_NV21 = 0;
    public static final int PIXEL_FORMAT_JPEG = 1;

    /** Receives each frame on the camera's own thread. */
    public interface FrameCallback {
        /**
         * Frames reach this callback as byte arrays, unlike the library's IFrameCallback, which
         * gets a direct ByteBuffer.
         */
        void onFrame(byte[] frame);
    }

    private static final int FRAME_INTERVAL_MS = 100;
    private static final int[] BAR_COLOURS = {
            0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00,
            0xFFFF00FF, 0xFFFF0000, 0xFF0000FF, 0xFF808080
    };

    private final Map<Integer, Integer> mControls = new HashMap<>();
    private boolean mOpened = false;
    private int mWidth = 640;
    private int mHeight = 480;
    private boolean mMirror = false;
    private volatile int mFrameNo = 0;
    private FrameCallback mCallback = null;
    private int mPixelFormat = PIXEL_FORMAT_NV21;
    private Thread mPreviewThread = null;

    /**
     * Always succeeds here, as there is no device behind it; the library's open connects to an
     * attached camera and can fail.
     */
    public synchronized boolean open() {
        mOpened = true;
        return true;
    }

    public synchronized boolean isOpened() {
        return mOpened;
    }

    public void close() {
        stopPreview();
        synchronized (this) {
            mOpened = false;
        }
    }

    /**
     * A fixed list here; the library reports the sizes that the attached camera's descriptors
     * offer.
     */
    public List<Size> getSupportedSizeList() {
        List<Size> sizes = new ArrayList<>();
        sizes.add(new Size(640, 480));
        sizes.add(new Size(1280, 720));
        sizes.add(new Size(1280, 960));
        sizes.add(new Size(1920, 1080));
        return sizes;
    }

    /**
     * Only a size from getSupportedSizeList is taken; any other throws IllegalArgumentException.
     */
    public synchronized void setPreviewSize(int width, int height) {
        for (Size size : getSupportedSizeList()) {
            if (size.width == width && size.height == height) {
                mWidth = width;
                mHeight = height;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
    }

    public synchronized int getPreviewWidth() {
        return mWidth;
    }

    public synchronized int getPreviewHeight() {
        return mHeight;
    }

    /** Left and right swapped in every frame and picture. */
    public synchronized void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public synchronized void setFrameCallback(FrameCallback callback, int pixelFormat) {
        mCallback = callback;
        mPixelFormat = pixelFormat;
    }

    public synchronized int getValue(int code) {
        Integer value = mControls.get(code);
        return value != null ? value : 0;
    }

    public synchronized void setValue(int code, int value) {
        mControls.put(code, value);
    }

    /** Does nothing while the camera is closed or already previewing. */
    public synchronized void startPreview() {
        if (!mOpened || mPreviewThread != null) {
            return;
        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (Thread.currentThread() == mPreviewThread) {
                    deliverFrame();
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UVCCamera-preview");
        mPreviewThread = thread;
        thread.setDaemon(true);
        thread.start();
    }

    /** Returns once no more frames are delivered. */
    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            thread = mPreviewThread;
            mPreviewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public synchronized boolean isPreviewing() {
        return mPreviewThread != null;
    }

    /** A JPEG of the current frame drawn at the given size. */
    public byte[] captureJpeg(int width, int height) {
        boolean mirror;
        synchronized (this) {
            mirror = mMirror;
        }
        return toJpeg(drawArgb(width, height, mFrameNo, mirror), width, height);
    }

    private void deliverFrame() {
        FrameCallback callback;
        int width, height, format;
        boolean mirror;
        synchronized (this) {
            callback = mCallback;
            width = mWidth;
            height = mHeight;
            format = mPixelFormat;
            mirror = mMirror;
        }
        int frameNo = ++mFrameNo;
        if (callback == null) {
            return;
        }
        int[] argb = drawArgb(width, height, frameNo, mirror);
        callback.onFrame(format == PIXEL_FORMAT_JPEG ? toJpeg(argb, width, height) : toNv21(argb, width, height));
    }

    private static int[] drawArgb(int width, int height, int frameNo, boolean mirror) {
        int[] plain = new int[width];
        int[] marked = new int[width];
        int step = Math.max(1, width / 32);
        int line = (frameNo * step) % width;
        for (int x = 0; x < width; x++) {
            int colour = BAR_COLOURS[x * BAR_COLOURS.length / width];
            if (x >= line && x < line + step / 2 + 1) {
                colour = 0xFFFFFFFF;
            }
            plain[x] = colour;
            marked[x] = x < width / 8 ? 0xFF000000 : colour;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int[] row = y < height / 8 ? marked : plain;
            for (int x = 0; x < width; x++) {
                argb[y * width + x] = row[mirror ? width - 1 - x : x];
            }
        }
        return argb;
    }

    private static byte[] toNv21(int[] argb, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int i = uv + (y / 2) * width + x;
                    nv21[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static byte[] toJpeg(int[] argb, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
