/*
 * The encoder's lifecycle runs prepare, then start, then repeated encodeFrame calls, then stop.
 * stop releases the codec, and a later start builds a fresh one from the same format. Both
 * encodeFrame forms fill one reused YUV buffer; queue then feeds it to the codec, and drain passes
 * each ready output to the listener. All public entry points are synchronized, so the listener
 * runs while the encoder's lock is held.
 */
package com.lanreno.media.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.lanreno.component.sdk.camera.AvcParameter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes frames to H.264 with MediaCodec. Frames are NV21 bytes (camera preview) or ARGB pixels
 * (bitmaps); both are converted to YUV420 semi-planar. Each encodeFrame queues one frame and hands
 * every output the codec has ready to the OutputListener, on the caller's thread.
 */
public class AvcEncoder {

    private static final String MIME_TYPE = "video/avc";
    private static final long TIMEOUT_US = 10000;

    /**
     * Read only for the settings that the four-argument constructor leaves out.
     */
    private static final AvcParameter DEFAULTS = new AvcParameter();

    public interface OutputListener {
        void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onFormatChanged(MediaFormat format);
    }

    private final int mWidth;
    private final int mHeight;
    private final MediaFormat mFormat;

    private MediaCodec mCodec = null;
    private boolean mStarted = false;
    private OutputListener mListener = null;
    /**
     * Allocated on the first frame at width * height * 3 / 2 bytes and reused afterwards; for
     * example, 1280 x 720 gives 1382400 bytes.
     */
    private byte[] mYuv = null;
    /**
     * Set when the codec starts; presentation times count from it.
     */
    private long mStartNanos = 0;

    /**
     * The bit rate is a quarter bit per pixel per frame, e.g. 1280 x 720 at 10 fps gives 2304000.
     */
    public AvcEncoder(int width, int height, int frameRate, int frameInterval, int bitrateMode,
                      int profile, int profileLevel) {
        mWidth = width;
        mHeight = height;
        mFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * frameRate / 4);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, frameInterval);
        mFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);
        mFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
        mFormat.setInteger(MediaFormat.KEY_LEVEL, profileLevel);
    }

    /**
     * For bitmap frames: the other settings keep the AvcParameter defaults. bitmapFormat is one of
     * VideoRecorder's layouts; both come from Bitmap.getPixels and hold 0xAARRGGBB, so frames are
     * read alike whichever is given.
     */
    public AvcEncoder(int width, int height, int frameRate, int bitmapFormat) {
        this(width, height, frameRate, DEFAULTS.frameInterval, DEFAULTS.bitrateMode, DEFAULTS.profile,
                DEFAULTS.profileLevel);
    }

    public void setOutputListener(OutputListener listener) {
        mListener = listener;
    }

    /**
     * Creates and configures the codec; start() does this itself when it has not run. A codec
     * that cannot be had leaves the encoder idle, and its frames are dropped.
     */
    public synchronized void prepare() {
        if (mCodec != null) {
            return;
        }
        try {
            mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            // Leaves mCodec null, so start skips starting the codec and mStarted stays false.
            releaseCodec();
        }
    }

    public synchronized void start() {
        prepare();
        if (mCodec != null && !mStarted) {
            mCodec.start();
            mStarted = true;
            mStartNanos = System.nanoTime();
        }
    }

    public synchronized void stop() {
        // Only a started codec is stopped. The codec is then released in every case, so the next
        // start prepares a new one.
        if (mCodec != null && mStarted) {
            mCodec.stop();
        }
        mStarted = false;
        releaseCodec();
    }

    /**
     * nv21 holds width * height luma bytes followed by interleaved V and U bytes.
     */
    public synchronized void encodeFrame(byte[] nv21) {
        if (!mStarted || nv21 == null) {
            return;
        }
        byte[] yuv = yuvBuffer();
        int lumaSize = mWidth * mHeight;
        // NV21 and the semi-planar layout share the luma plane, so it is copied as is; only the
        // order within each chroma pair differs.
        System.arraycopy(nv21, 0, yuv, 0, lumaSize);
        // Swaps each V,U pair to U,V. For example, a 4 x 2 frame has 8 luma bytes and a 12-byte
        // buffer, so the pairs at 8 and 10 are swapped.
        for (int i = lumaSize; i + 1 < yuv.length; i += 2) {
            yuv[i] = nv21[i + 1];
            yuv[i + 1] = nv21[i];
        }
        queue(yuv);
    }

    /**
     * argb holds width * height pixels, 0xAARRGGBB each.
     */
    public synchronized void encodeFrame(int[] argb) {
        if (!mStarted || argb == null) {
            return;
        }
        byte[] yuv = yuvBuffer();
        int uvIndex = mWidth * mHeight;
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                int pixel = argb[y * mWidth + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // Uses the integer BT.601 studio-range formulas; white (255,255,255) gives luma
                // 235 and both chroma values 128.
                yuv[y * mWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2 x 2 block, one U,V pair per
                // block. These pairs fill the quarter-size plane after the luma.
                if ((y & 1) == 0 && (x & 1) == 0 && uvIndex + 1 < yuv.length) {
                    yuv[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        queue(yuv);
    }

    private byte[] yuvBuffer() {
        if (mYuv == null) {
            mYuv = new byte[mWidth * mHeight * 3 / 2];
        }
        return mYuv;
    }

    private void queue(byte[] yuv) {
        // Waits at most 10 ms for an input buffer. When none is free the frame is dropped, but
        // drain still runs.
        int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = mCodec.getInputBuffer(index);
            input.clear();
            input.put(yuv);
            // Microseconds since start, taken when the frame is queued rather than when it was
            // captured.
            long presentationTimeUs = (System.nanoTime() - mStartNanos) / 1000;
            mCodec.queueInputBuffer(index, 0, yuv.length, presentationTimeUs, 0);
        }
        drain();
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // A timeout of 0 polls without waiting. The loop hands over every ready output and
            // ends on the first other code, such as no output being ready.
            int index = mCodec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mListener != null) {
                    mListener.onFormatChanged(mCodec.getOutputFormat());
                }
            } else if (index >= 0) {
                ByteBuffer output = mCodec.getOutputBuffer(index);
                // Limits the buffer to this sample's bytes. The listener must use or copy them
                // before returning, because the buffer goes back to the codec right after.
                output.position(info.offset);
                output.limit(info.offset + info.size);
                if (mListener != null) {
                    mListener.onEncoded(output, info);
                }
                mCodec.releaseOutputBuffer(index, false);
            } else if (index != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                break;
            }
        }
    }

    private void releaseCodec() {
        if (mCodec != null) {
            mCodec.release();
            mCodec = null;
        }
    }
}
