/*
 * Feeds NV21 frames to AvcEncoder over the codec that StandInAvcEncoder installs for 4x2 frames,
 * and records the listener's callbacks in order. It checks that frames before start() and after
 * stop() are dropped, that the format arrives before the first sample, and which input bytes the
 * encoder was given.
 */
package com.lanreno.media.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvcEncoderTest {

    private final List<String> mEvents = new ArrayList<>();
    private final List<byte[]> mSamples = new ArrayList<>();

    @Before
    public void setUp() {
        // The size must match the encoder below: a 4x2 frame is 4 * 2 * 3 / 2 = 12 bytes of input.
        StandInAvcEncoder.install(4, 2);
    }

    private AvcEncoder start(AvcEncoder encoder) {
        encoder.setOutputListener(new AvcEncoder.OutputListener() {
            @Override
            public void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                byte[] bytes = new byte[info.size];
                buffer.get(bytes);
                mEvents.add("sample");
                // Drops the four-byte start code so only the sampled input bytes are kept.
                mSamples.add(Arrays.copyOfRange(bytes, 4, bytes.length));
            }

            @Override
            public void onFormatChanged(MediaFormat format) {
                assertNotNull(format);
                mEvents.add("format");
            }
        });
        encoder.start();
        return encoder;
    }

    @Test
    public void nv21FramesGoInAsSemiPlanarAfterTheFormat() {
        AvcEncoder encoder = new AvcEncoder(4, 2, 10, 1, 1, 1, 2048);
        encoder.encodeFrame(new byte[12]); // before start: dropped
        start(encoder);
        // Y0..Y7, then V, U, V, U: the encoder gets U before V (the stand-in shows Y2..Y7, U, V)
        encoder.encodeFrame(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 'v', 'u', 'V', 'U'});
        encoder.stop();
        encoder.encodeFrame(new byte[12]); // after stop: dropped

        assertEquals(Arrays.asList("format", "sample"), mEvents);
        // Y is {1..8}, and the NV21 pairs v,u,V,U reach the codec as u,v,U,V. StandInAvcEncoder
        // starts at 4 * (2 / 2) + 4 / 2 - 8 / 2 = 2 and takes 8 bytes: 3..8, 'u', 'v'.
        assertArrayEquals(new byte[]{3, 4, 5, 6, 7, 8, 'u', 'v'}, mSamples.get(0));
    }
}
