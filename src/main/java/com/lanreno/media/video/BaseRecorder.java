/*
 * Holds the frame rate, a fixed muxer track index of 0 and the encoder output format that
 * subclasses fill in.
 */
package com.lanreno.media.video;

import android.media.MediaFormat;

public abstract class BaseRecorder<T> {

    static final int TRACK_INDEX = 0;

    private int mFrameRate = 30;

    MediaFormat mMediaFormat = null;

    BaseRecorder(int frameRate) {
        mFrameRate = frameRate;
    }

    int getFrameRate() {
        return mFrameRate;
    }
}
