/*
 * Builds one byte array for each encoder output buffer: the 24-byte header (4+4+8+4+4) followed by
 * the frame's bytes, so a 1000-byte frame gives 1024 bytes.
 */
package com.lanreno.digilab.protocol;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Packs one encoded H.264 frame for the teacher side: a big-endian header of width, height,
 * presentationTimeUs (long), flags and payload size (ints), then the payload.
 */
public class PacketPackager {

    public static final int HEADER_SIZE = 24;

    /**
     * Reads info.size bytes from info.offset without moving the buffer's position, so the same
     * buffer can still be written to the muxer.
     */
    public static byte[] pack(ByteBuffer buffer, MediaCodec.BufferInfo info, int width, int height) {
        ByteBuffer packet = ByteBuffer.allocate(HEADER_SIZE + info.size);
        packet.putInt(width);
        packet.putInt(height);
        packet.putLong(info.presentationTimeUs);
        packet.putInt(info.flags);
        packet.putInt(info.size);

        ByteBuffer frame = buffer.duplicate();
        // The limit is set before the position because setting the position first could exceed the
        // old limit and throw.
        frame.limit(info.offset + info.size);
        frame.position(info.offset);
        packet.put(frame);

        return packet.array();
    }
}
