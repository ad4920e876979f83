/*
 * Schedules mTick on the main looper's handler. Each run counts a tick and then either reposts
 * itself or, once the count is reached, resets and stops. When it fires, it notifies both the
 * Callback and the OnTimerListener. Interval and count are read at each tick, so changes take
 * effect from the next one.
 */
package com.lanreno.common.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer on the main thread. It ticks every interval; with a count it fires once after that many
 * ticks and stops, without a count (0) it fires on every tick until stopped.
 */
public class NiceTimer {
    /**
     * Default interval, used by the bars' auto-hide timer.
     */
    private static final long DEFAULT_INTERVAL = 3000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long mInterval = DEFAULT_INTERVAL;
    private long mCount = 0L;
    private long mTicks = 0L;

    private Callback mCallback = null;
    private OnTimerListener mOnTimerListener = null;

    public NiceTimer() {
    }

    public NiceTimer(Callback callback) {
        mCallback = callback;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setCount(long count) {
        mCount = count;
    }

    public void setOnTimerListener(OnTimerListener onTimerListener) {
        mOnTimerListener = onTimerListener;
    }

    /**
     * (Re)starts from zero ticks.
     */
    public void start() {
        // stop removes any pending tick first, so a restart never leaves two ticks posted.
        stop();
        mHandler.postDelayed(mTick, mInterval);
    }

    public void stop() {
        mTicks = 0L;
        mHandler.removeCallbacks(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTicks++;
            // Example with count 3 and interval 3000: ticks 1 and 2 repost and return, and tick 3
            // resets the count and fires once at 9000 ms without reposting. With count 0, every
            // tick reposts and fires.
            if (mCount <= 0L || mTicks < mCount) {
                mHandler.postDelayed(this, mInterval);
                if (mCount > 0L) {
                    return;
                }
            } else {
                mTicks = 0L;
            }
            if (null != mCallback) {
                mCallback.onTimeUp();
            }
            if (null != mOnTimerListener) {
                mOnTimerListener.onTimeout();
            }
        }
    };

    public interface Callback {
        void onTimeUp();
    }

    public interface OnTimerListener {
        void onTimeout();
    }
}
