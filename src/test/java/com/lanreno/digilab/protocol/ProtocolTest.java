package com.lanreno.digilab.protocol;

import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static byte[] utf8(String s) {
        return s.getBytes(Charset.forName("UTF-8"));
    }

    @Test
    public void packTakesTheFrameSliceAndLeavesTheBufferForTheMuxer() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{9, 9, 1, 2, 3, 9});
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
        assertEquals(1, buffer.position());
        assertEquals(6, buffer.limit());
    }

    @Test
    public void macroNotifyTellsOpenFromCloseAndCarriesTheScreenSize() {
        MacroNotify open = new MacroNotify();
        open.parse(utf8("{\"item\":{\"action\":\"open_channel\",\"width\":1920,\"height\":1080}}"));
        assertTrue(open.isOpenChannel());
        assertFalse(open.isCloseChannel());
        ChannelOpenInfo info = new ChannelOpenInfo(open);
        assertEquals(1920, info.getWidth());
        assertEquals(1080, info.getHeight());

        MacroNotify close = new MacroNotify();
        close.parse(utf8("{\"item\":{\"action\":\"close_channel\"}}"));
        assertTrue(close.isCloseChannel());
        assertFalse(close.isOpenChannel());
    }

    @Test
    public void macroNotifyWithoutAnItemIsIgnored() {
        MacroNotify notify = new MacroNotify();
        notify.parse(utf8("{\"item\":{\"action\":\"open_channel\"}}"));
        notify.parse(utf8("not json"));
        assertNull(notify.item);
        notify.parse(utf8("{\"action\":\"open_channel\"}"));
        assertNull(notify.item);
        notify.parse(null);
        assertNull(notify.item);
        assertFalse(notify.isOpenChannel());
        assertFalse(notify.isCloseChannel());
    }
}
