/*
 * Decodes an H.264 stream onto a Surface with Android's MediaCodec. The constructor builds the
 * format and decoder, and start() configures and starts it; producers then push encoded frames
 * through submitData or enqueueFrame into a shared queue, which drops frames unless the decoder is
 * running. Below API 21 an input thread moves frames from the queue into codec buffers while an
 * output thread renders decoded buffers and measures the frame rate; from API 21 the codec's
 * asynchronous callbacks do both jobs. stop() clears the shared running flag, which every loop and
 * callback checks, and releases the codec.
 */
package com.lanreno.media.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class VideoDecoder {
    private MediaFormat mMediaFormat = null;
    private MediaCodec mMediaCodec = null;
    private Surface mSurface = null;
    /**
     * Unbounded, so put() never waits for space; frames pile up when the codec reads slower than
     * producers write.
     */
    private BlockingQueue<EncodedFrame> mVideoQueue = new LinkedBlockingDeque<>();
    /**
     * Volatile because producers, codec threads or callbacks, and stop() read and write it from
     * different threads.
     */
    private volatile boolean mIsRunning = false;
    /**
     * Frames per second, refreshed by the output thread about once a second, on the pre-API-21
     * path only.
     */
    private int fps = 0;
    private Thread mInputThread = null;
    private HandlerThread mCallbackThread = null;

    /**
     * The codec is created here but not configured, so nothing decodes until start(); throws
     * IOException when no AVC decoder can be created.
     */
    public VideoDecoder(Surface surface, int width, int height) throws IOException {
        this.mSurface = surface;
        configure(width, height);
    }

    public synchronized void start() {
        mIsRunning = true;
        // MediaCodec's asynchronous callback API exists only from API 21, so older devices use
        // polling threads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startSync();
        } else {
            startAsyncDecoding();
        }
    }

    private void startSync() {
        if (mMediaCodec != null && mSurface != null && mSurface.isValid()) {
            // configure must precede start, and both need the valid surface that receives rendered
            // frames.
            mMediaCodec.configure(mMediaFormat, mSurface, null, 0);
            mMediaCodec.start();
        }
        startInputThread();
        startOutputThread();
    }

    private void startAsyncDecoding() {
        if (mMediaCodec != null && mSurface != null && mSurface.isValid()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // The handler form of setCallback exists only from API 23; without it callbacks
                // arrive on the codec's default looper.
                mMediaCodec.setCallback(mCallback);
            } else {
                mMediaCodec.setCallback(mCallback, createCallbackHandler());
            }
            try {
                // The callback was set first because MediaCodec enters asynchronous mode only when
                // setCallback comes before configure.
                mMediaCodec.configure(mMediaFormat, mSurface, null, 0);
                mMediaCodec.start();
            } catch (MediaCodec.CodecException e) {
                e.printStackTrace();
                // Clearing the flag makes enqueueFrame drop incoming frames after a failed start.
                mIsRunning = false;
            }
        }
    }

    /**
     * The flag is cleared first so callbacks and loops return early. The interrupt frees the input
     * thread from a blocking take(). The codec is released and nulled, so a stopped instance
     * cannot decode again, and the callback thread quits.
     */
    public synchronized void stop() {
        mIsRunning = false;
        if (mInputThread != null) {
            mInputThread.interrupt();
        }
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }finally {
                if (mVideoQueue != null) {
                    mVideoQueue.clear();
                }
                mMediaCodec.release();
                mMediaCodec = null;
            }

        }
        if (mCallbackThread != null) {
            mCallbackThread.quitSafely();
        }
    }

    public void submitData(byte[] encodedData) {
        enqueueFrame(new EncodedFrame(encodedData));
    }

    /**
     * An interrupt while waiting drops this frame, as does a decoder that is not running.
     */
    public void enqueueFrame(EncodedFrame frame) {
        if (!mIsRunning) return;
        try {
            mVideoQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private MediaCodec.Callback mCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            if (!mIsRunning) return;
            try {
                ByteBuffer byteBuffer = codec.getInputBuffer(index);
                // clear() resets position to 0 and limit to capacity, so the frame is written from
                // the start of the buffer.
                if (byteBuffer != null) {
                    ((Buffer) byteBuffer).clear();
                }
                int size = 0;
                // poll() does not block the callback thread; with no frame waiting the buffer goes
                // back with size 0 instead of being held.
                EncodedFrame frame = mVideoQueue.poll();
                if (frame != null && byteBuffer != null) {
                    byteBuffer.put(frame.data);

                    size = frame.data.length;
                }
                // Timestamp is the queueing time in microseconds, e.g. nanoTime 5,000,000,000
                // gives 5,000,000.
                codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, 0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (!mIsRunning) return;
            try {
                // Renders to the surface only when the buffer holds data; an empty buffer is just
                // returned to the codec.
                codec.releaseOutputBuffer(index, info.size > 0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {

        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            mMediaFormat = format;
            format.getInteger(MediaFormat.KEY_WIDTH);
            format.getInteger(MediaFormat.KEY_HEIGHT);

        }
    };

    /**
     * An existing codec is stopped and released before being replaced; from the constructor the
     * field is still null, so only creation runs.
     */
    private void configure(int width, int height) throws IOException {
        String mime = "video/avc";
        mMediaFormat = MediaFormat.createVideoFormat(mime, width, height);
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        mMediaCodec = MediaCodec.createDecoderByType(mime);
    }

    private Handler createCallbackHandler() {
        HandlerThread handlerThread = new HandlerThread("AvcDecoder");
        // Kept so stop() can quit this thread's looper; quitSafely lets callbacks already queued
        // finish first.
        mCallbackThread = handlerThread;
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    private OnOutputFormatChangedListener mOnOutputFormatChangedListener = null;

    public interface OnOutputFormatChangedListener {
        void onOutputFormatChanged(VideoDecoder decoder, MediaFormat format);
    }

    /**
     * Waits twice per frame: dequeueInputBuffer(-1) waits without limit for a free buffer, then
     * take() waits for a frame. stop() interrupts take(), and a released codec makes the dequeue
     * throw; either ends the thread by returning.
     */
    private void startInputThread() {
        mInputThread = new Thread() {
            @Override
            public void run() {
                while (mIsRunning) {
                    int index;
                    try {
                        index = mMediaCodec.dequeueInputBuffer(-1);
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        if (index >= 0) {
                            // getInputBuffer exists only from API 21, and this path runs below it.
                            ByteBuffer byteBuffer = mMediaCodec.getInputBuffers()[index];
                            if (byteBuffer == null) continue;
                            ((Buffer) byteBuffer).clear();
                            EncodedFrame frame = mVideoQueue.take();
                            byteBuffer.put(frame.data);
                            // Uses the frame's own presentationTimeUs, unlike the callback path,
                            // which stamps the time of queueing.
                            mMediaCodec.queueInputBuffer(index, 0, frame.data.length, frame.presentationTimeUs, 0);
                        } else {
                            mMediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        mInputThread.start();
    }

    private void startOutputThread() {
        Thread outputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int frameCount = 0;
                long now = System.currentTimeMillis();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int index;
                while (mIsRunning) {
                    try {
                        // Timeout 0 makes dequeueOutputBuffer return at once, so this loop polls
                        // continuously while running.
                        index = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        switch (index) {
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                mMediaFormat = mMediaCodec.getOutputFormat();
                                // Only this pre-API-21 path tells the listener about format
                                // changes; the async callback just stores the format.
                                if (mOnOutputFormatChangedListener != null) {
                                    mOnOutputFormatChangedListener.onOutputFormatChanged(VideoDecoder.this, mMediaFormat);
                                }
                                break;
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                break;
                            default:
                                if (index >= 0) {
                                    mMediaCodec.releaseOutputBuffer(index, bufferInfo.size != 0);
                                    frameCount++;
                                    long delta = System.currentTimeMillis() - now;
                                    if (delta > 1000) {
                                        // Example: 45 frames released over 1,500 ms gives 45 /
                                        // 1500 * 1000 = 30; the count and window start then reset.
                                        fps = (int) (frameCount / (float) delta * 1000);
                                        frameCount = 0;
                                        now = System.currentTimeMillis();
                                    }
                                }
                                break;
                        }

                        // When bufferInfo carries the end-of-stream flag, stop() clears mIsRunning
                        // and the loop ends.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            stop();
                        }
                    } catch (Exception e) {
                        // Errors such as use after release, or the codec nulled by stop() on another
                        // thread, end decoding. mIsRunning becomes false, so the loop exits.
                        stop();
                        e.printStackTrace();
                    }

                }
            }
        });
        outputThread.start();
    }
}
