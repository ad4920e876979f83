/*
 * Immutable pair of frame bytes, held without copying, and a System.nanoTime stamp that is
 * meaningful only as elapsed time.
 */
package com.lanreno.media.decoder;

/**
 * One encoded H.264 frame queued for VideoDecoder, stamped with the time it arrived.
 */
public class EncodedFrame {
    public final byte[] data;
    public final long presentationTimeUs;

    public EncodedFrame(byte[] data) {
        this.data = data;
        this.presentationTimeUs = System.nanoTime() / 1000;
    }
}
