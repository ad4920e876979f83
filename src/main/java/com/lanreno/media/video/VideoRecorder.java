/*
 * Runs as a thread that captures TextureView frames at a fixed size and passes them to a
 * BitmapVideoRecorder until it is stopped. setDirectory must come before startRecording, which
 * creates the recorder, starts its encoder and then starts this thread. stopRecording clears the
 * volatile isRunning flag shared with the loop, waits for the loop to exit, then reads the output
 * path and stops the recorder.
 */
package com.lanreno.media.video;

import android.graphics.Bitmap;
import android.view.TextureView;

import java.io.File;
import java.util.Calendar;

public class VideoRecorder extends Thread {

    public static final int BITMAP_FORMAT_ARGB = 1;
    public static final int BITMAP_FORMAT_ABRG = 2;

    /**
     * Caps the frames allowed per clock second and is also passed to the encoder as its frame
     * rate.
     */
    private static final int FRAME_RATE = 10;
    private volatile boolean isRunning = false;
    private TextureView mTextureView = null;
    private BitmapVideoRecorder mBitmapVideoRecorder = null;
    private File mDirectory = null;

    private int mWidth = 1280;
    private int mHeight = 720;

    private FrameRateLimiter frameRateLimiter = new FrameRateLimiter();

    public VideoRecorder(TextureView textureView, int width, int height) {
        mTextureView = textureView;
        mWidth = width;
        mHeight = height;
    }

    public void setDirectory(String path) {
        mDirectory = new File(path);
    }

    @Override
    public void run() {
        super.run();
        // When the limiter refuses a frame, the loop checks again immediately without sleeping.
        while (isRunning) {
            if (frameRateLimiter.allowFrame()) {
                if (mBitmapVideoRecorder != null) {
                    Bitmap bitmap = mTextureView.getBitmap(mWidth, mHeight);
                    mBitmapVideoRecorder.encodeBitmap(bitmap);
                }
            }
        }
    }

    public void startRecording(String fileName, int bitmapFormat) {
        // With no directory nothing starts, and isRunning stays false, so a later stopRecording
        // returns "".
        if (mDirectory == null) {
            return;
        }
        isRunning = true;
        File videoFile = new File(mDirectory, fileName);
        if (mBitmapVideoRecorder == null) {
            mBitmapVideoRecorder = new BitmapVideoRecorder(bitmapFormat, FRAME_RATE);
        }
        mBitmapVideoRecorder.start(mWidth, mHeight, videoFile.getAbsolutePath());

        // The thread starts only after the encoder is running, so its first frames have an encoder
        // to go to.
        start();
    }

    /**
     * Returns the muxer's output path, or "" when no recording is running.
     */
    public String stopRecording() {
        String path = "";
        if (isRunning) {
            isRunning = false;
            // The frame being captured is encoded before the encoder and muxer are closed.
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mBitmapVideoRecorder != null) {
                path = mBitmapVideoRecorder.getOutputPath();
                mBitmapVideoRecorder.stop();
                mBitmapVideoRecorder = null;
            }
            interrupt();
        }
        return path;
    }

    private class FrameRateLimiter {

        private int second = 0;
        private int count = 0;

        private int currentSecond() {
            Calendar c = Calendar.getInstance();
            return c.get(Calendar.SECOND);
        }

        /**
         * Counts frames within the current second-of-minute value and resets the count to 1 when
         * that value changes. With FRAME_RATE 10, frames 1 to 10 in second 5 pass and the 11th is
         * refused until the second changes.
         */
        private boolean allowFrame() {
            int currentSecond = currentSecond();
            if (second != currentSecond) {
                second = currentSecond;
                count = 1;
            } else {
                count++;
            }
            return count <= FRAME_RATE;

        }
    }
}
