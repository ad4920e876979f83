/*
 * Tags the byte layout of each frame, so a receiver knows whether to decode a JPEG, an H.264 frame
 * or raw NV21.
 */
package com.lanreno.camera;

/**
 * The form of the bytes a camera hands to Camera2.PreviewCallback.onFrame: RBG is an encoded
 * still image (one JPEG of an MJPEG stream), H264 an encoded video frame, NV21 raw YUV.
 */
public enum FrameFormat {
    RBG,
    H264,
    NV21
}
