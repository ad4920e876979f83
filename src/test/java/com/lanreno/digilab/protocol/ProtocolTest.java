/*
 * Checks the layout of PacketPackager.pack: width, height, presentation time, flags and payload
 * size, read back in ByteBuffer's default big-endian order, then the payload bytes, with the
 * source buffer's position and limit left as they were.
 */
package com.lanreno.digilab.protocol;

import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void packTakesTheFrameSliceAndLeavesTheBufferForTheMuxer() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{9, 9, 1, 2, 3, 9});
        // The position (1) differs from info.offset (2), so the payload {1, 2, 3} proves that pack
        // reads from offset 2 for size 3 and ignores the position.
        buffer.position(1);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(2, 3, 123456789L, MediaCodec.BUFFER_FLAG_KEY_FRAME);

        byte[] packet = PacketPackager.pack(buffer, info, 352, 288);

        ByteBuffer read = ByteBuffer.wrap(packet);
        assertEquals(352, read.getInt());
        assertEquals(288, read.getInt());
        assertEquals(123456789L, read.getLong());
        assertEquals(MediaCodec.BUFFER_FLAG_KEY_FRAME, read.getInt());
        assertEquals(3, read.getInt());
        byte[] payload = new byte[read.remaining()];
        read.get(payload);
        assertArrayEquals(new byte[]{1, 2, 3}, payload);
        // Position 1 and limit 6 are unchanged, so whatever reads the same buffer after pack still
        // sees the whole frame.
        assertEquals(1, buffer.position());
        assertEquals(6, buffer.limit());
    }
}
