/*
 * Holds the hub's state between activate and deactivate: the latest frame, the stream resolutions
 * and a map of parameter ids to values. Each parameter change, and one start notice per
 * activation, is posted to a single-thread executor, so the listener hears them off the caller's
 * thread and in the order they were made. Nothing is posted while the dispatcher is inactive.
 * Values set then are still stored, so they are not replayed later and are not reported again if
 * set to the same value.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.CameraParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The hub's core: while active it keeps the latest frame and the current value of every
 * parameter, and tells its listener, on its own thread, that it started and which parameters
 * changed. A parameter set to the value it already has is not reported again.
 */
public class HubDispatcher {

    public interface Listener {
        void onStart();

        void onParamChanged(int id, float value);
    }

    private boolean mActive = false;
    private boolean mStartReported = false;
    /**
     * Volatile because posted tasks read it on the executor thread without the lock. They read it
     * when they run, so a listener swapped in meanwhile receives the notice.
     */
    private volatile Listener mListener = null;
    /**
     * A fresh single-thread executor is made for each activation; it is null while inactive, which
     * makes post drop tasks.
     */
    private ExecutorService mExecutor = null;

    private final Map<Integer, Float> mParams = new HashMap<>();
    private HubFrame mLatestFrame = null;
    private int mH264Width, mH264Height;
    private int mRgbWidth, mRgbHeight;

    public synchronized boolean isActive() {
        return mActive;
    }

    public synchronized void activate() {
        mActive = true;
        mStartReported = false;
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public synchronized void deactivate() {
        mActive = false;
        // shutdown still runs the notices already queued, so the listener may hear a few after
        // deactivate. deactivate needs a prior activate, because the executor is shut down
        // unconditionally.
        mExecutor.shutdown();
        mExecutor = null;
        mLatestFrame = null;
    }

    /**
     * The start is reported to the first listener set while active.
     */
    public synchronized void setListener(Listener listener) {
        mListener = listener;
        // mStartReported is reset only by activate, so setting the listener again within one
        // activation does not repeat onStart. A listener set while inactive receives no onStart,
        // because activate reports nothing itself.
        if (mActive && listener != null && !mStartReported) {
            mStartReported = true;
            post(new Runnable() {
                @Override
                public void run() {
                    Listener l = mListener;
                    if (l != null) {
                        l.onStart();
                    }
                }
            });
        }
    }

    public synchronized void pushFrame(HubFrame frame) {
        mLatestFrame = frame;
    }

    /**
     * Raw RGB bytes at the RGB resolution set last.
     */
    public synchronized void feedBytes(byte[] data, int size, int width) {
        mLatestFrame = new HubFrame(data, size, size, width, mRgbHeight);
    }

    public synchronized void setH264Resolution(int width, int height) {
        mH264Width = width;
        mH264Height = height;
    }

    public synchronized void setRgbResolution(int width, int height) {
        mRgbWidth = width;
        mRgbHeight = height;
    }

    /**
     * Light source, white balance and the red, green and blue gains as hub parameters; the type
     * names the light source preset and is not kept.
     */
    public void applyColorParams(String type, int light, int wb, float r, float g, float gr, float b, float gb) {
        // The method as a whole is not synchronized: each setParam locks on its own, so other
        // changes can interleave between these five calls.
        setParam(Integer.parseInt(CameraParameter.HUB_LIGHT_SOURCE.getId()), light);
        setParam(Integer.parseInt(CameraParameter.HUB_WB.getId()), wb);
        setParam(Integer.parseInt(CameraParameter.HUB_RED_GAIN.getId()), r);
        setParam(Integer.parseInt(CameraParameter.HUB_GREEN_GAIN.getId()), g);
        setParam(Integer.parseInt(CameraParameter.HUB_BLUE_GAIN.getId()), b);
    }

    public synchronized void setParam(final int id, final float value) {
        // put returns the previous value, and == unboxes it. Setting id 3 to 1.5 twice posts only
        // the first change, while the first value for an id (old is null) is posted whenever the
        // dispatcher is active.
        Float old = mParams.put(id, value);
        if (old != null && old == value) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                Listener l = mListener;
                if (l != null) {
                    l.onParamChanged(id, value);
                }
            }
        });
    }

    private void post(Runnable task) {
        // Only synchronized methods call this, so mActive and mExecutor are read under the lock.
        if (mActive && mExecutor != null) {
            mExecutor.execute(task);
        }
    }
}
