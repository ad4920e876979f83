/*
 * Registers with ShadowMediaCodec a video/avc encoder that turns each frame into a four-byte start
 * code followed by SAMPLE input bytes, so tests can see exactly which input bytes the encoder
 * received.
 */
package com.lanreno.media.decoder;

import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Stand-in for the device's H.264 encoder, which Robolectric lacks: each frame comes out as a
 * start code followed by SAMPLE bytes of its YUV input, those around the middle of the picture.
 */
public final class StandInAvcEncoder {

    public static final int SAMPLE = 8;

    private StandInAvcEncoder() {
    }

    public static void install(int width, int height) {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(
                width * height * 3 / 2, 4 + SAMPLE, (in, out) -> {
                    out.put(new byte[]{0, 0, 0, 1});
                    int middle = width * (height / 2) + width / 2 - SAMPLE / 2;
                    // The offset is kept between 0 and remaining - SAMPLE, so the slice stays
                    // inside the frame. At 4x2 the middle is 4 * 1 + 2 - 4 = 2, within the limit
                    // of 12 - 8 = 4. A frame shorter than SAMPLE starts at 0, and the loop stops
                    // when the input runs out.
                    in.position(in.position() + Math.max(0, Math.min(middle, in.remaining() - SAMPLE)));
                    for (int i = 0; i < SAMPLE && in.hasRemaining(); i++) {
                        out.put(in.get());
                    }
                }));
    }
}
