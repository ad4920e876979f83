/*
 * Wraps one MediaMuxer in a single shared instance whose methods are all synchronized, so encoders
 * on different threads can configure it, write to it and close it without interleaving. Samples
 * written before the muxer is ready are dropped silently.
 */
package com.lanreno.media.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The one MP4 file being recorded, shared by every encoder. It is opened when it gets a path and
 * becomes ready, writing samples to its single track, once it also has the encoder's output
 * format. close() finishes the file and opens the way for the next recording.
 */
public class Mp4Muxer {

    private static final Mp4Muxer INSTANCE = new Mp4Muxer();

    private String mOutputPath = null;
    private MediaMuxer mMuxer = null;

    private Mp4Muxer() {
    }

    public static Mp4Muxer getInstance() {
        return INSTANCE;
    }

    /**
     * A null path keeps the path already given, and a null format leaves the muxer opened but not
     * ready. Once ready, later calls change nothing until close().
     */
    public synchronized void configure(String path, MediaFormat format) {
        // A new path is accepted only while no muxer exists, so a file already running is never
        // redirected.
        if (path != null && mMuxer == null) {
            mOutputPath = path;
        }
        if (mOutputPath == null || format == null || mMuxer != null) {
            return;
        }
        try {
            // The muxer is kept only after addTrack and start both succeed. On failure it stays
            // unready, and a later configure call with a format tries again with the stored path.
            MediaMuxer muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The returned track index is not stored; writeSampleData takes the index from the
            // caller.
            muxer.addTrack(format);
            muxer.start();
            mMuxer = muxer;
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a recording into path when none is open and returns true. When one is open it
     * returns false and leaves the file to close(), so the caller can still read getOutputPath().
     */
    public synchronized boolean toggle(String path, MediaFormat format) {
        if (isOpened()) {
            return false;
        }
        configure(path, format);
        return true;
    }

    public synchronized boolean isOpened() {
        // True as soon as a path is set, even while the muxer is still waiting for a format.
        return mOutputPath != null;
    }

    public synchronized boolean isReady() {
        return mMuxer != null;
    }

    public synchronized String getOutputPath() {
        return mOutputPath;
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (mMuxer != null) {
            mMuxer.writeSampleData(trackIndex, buffer, info);
        }
    }

    public synchronized void close() {
        if (mMuxer != null) {
            try {
                mMuxer.stop();
            } catch (IllegalStateException e) {
                // stop() refuses a file that got no samples
                e.printStackTrace();
            }
            mMuxer.release();
            mMuxer = null;
        }
        // Clearing the path makes isOpened false, so the next toggle starts a new file.
        mOutputPath = null;
    }
}
