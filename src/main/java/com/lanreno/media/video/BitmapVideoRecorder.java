/*
 * Encodes bitmaps as frames through AvcEncoder and muxes them into an MP4 through the shared
 * Mp4Muxer instance. start records the target size and creates the encoder. The encoder's
 * format-change callback configures the muxer with the output path, and its encoded callback
 * writes samples once the muxer reports ready. Calls run start, then encodeBitmap any number of
 * times, then stop.
 */
package com.lanreno.media.video;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lanreno.media.decoder.AvcEncoder;
import com.lanreno.media.decoder.Mp4Muxer;

import java.nio.ByteBuffer;

public class BitmapVideoRecorder extends BaseRecorder<Bitmap> {

    private AvcEncoder mAvcEncoder = null;
    private int mBitmapFormat = VideoRecorder.BITMAP_FORMAT_ABRG;
    private int mWidth = 0;
    private int mHeight = 0;

    public BitmapVideoRecorder(int bitmapFormat, int frameRate) {
        super(frameRate);
        mBitmapFormat = bitmapFormat;
    }

    public void encodeBitmap(Bitmap bitmap) {
        // Frames that arrive before start or after stop are dropped.
        if (bitmap == null
                || mAvcEncoder == null) {
            return;
        }
        // Scaling is skipped while width or height is 0. Otherwise a mismatched frame is resized,
        // e.g. after start(1280, 720) a 640x360 bitmap becomes 1280x720.
        if (mWidth > 0
                && mHeight > 0
                && (bitmap.getWidth() != mWidth
                || bitmap.getHeight() != mHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        // One packed int per pixel, in the row order getPixels returns; mBitmapFormat tells the
        // encoder how to read them.
        int[] buffer = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(buffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (buffer.length > 0) {
            if (mAvcEncoder != null) {
                mAvcEncoder.encodeFrame(buffer);
            }
        }
    }

    public void start(int width, int height, String path) {
        mWidth = width;
        mHeight = height;
        startEncoder(width, height, path, mBitmapFormat);
    }

    public void stop() {
        if (Mp4Muxer.getInstance().isOpened()) {
            Mp4Muxer.getInstance().configure(null, mMediaFormat);
            Mp4Muxer.getInstance().close();
        }
        releaseEncoder();
    }

    String getOutputPath() {
        return Mp4Muxer.getInstance().getOutputPath();
    }

    private void startEncoder(int width, int height, String path, int format) {
        // A second start while an encoder exists only updates the size and keeps the first encoder
        // and its path.
        if (mAvcEncoder == null) {
            mAvcEncoder = new AvcEncoder(width, height, getFrameRate(), format);
            mAvcEncoder.setOutputListener(new AvcEncoder.OutputListener() {
                @Override
                public void onFormatChanged(MediaFormat format) {
                    mMediaFormat = format;
                    Mp4Muxer.getInstance().configure(path, mMediaFormat);
                }

                @Override
                public void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                    if (Mp4Muxer.getInstance().isReady()) {
                        // Empty buffers are not written to the muxer.
                        if (info.size > 0) {
                            Mp4Muxer.getInstance().writeSampleData(TRACK_INDEX, buffer, info);
                        }
                    }
                }
            });
            mAvcEncoder.start();
        }
    }

    /**
     * Clearing the field makes later encodeBitmap calls return early.
     */
    private void releaseEncoder() {
        if (mAvcEncoder != null) {
            mAvcEncoder.stop();
            mAvcEncoder = null;
        }
    }
}
