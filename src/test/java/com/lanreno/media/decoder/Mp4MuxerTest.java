/*
 * Drives the Mp4Muxer singleton through a recording that is opened before the encoder's format is
 * known, fed samples before and after the format arrives, stopped by a second toggle, and closed.
 * tearDown closes the muxer, since the same instance serves every test.
 */
package com.lanreno.media.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class Mp4MuxerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The write helper also uses getInstance, so it reaches this same object.
     */
    private final Mp4Muxer mMuxer = Mp4Muxer.getInstance();

    @After
    public void tearDown() {
        mMuxer.close();
    }

    /**
     * Writes the whole array as one sample on track 0, with time 0 and no flags.
     */
    private static void write(byte[] sample) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, sample.length, 0, 0);
        Mp4Muxer.getInstance().writeSampleData(0, ByteBuffer.wrap(sample), info);
    }

    @Test
    public void recordingWithoutFormatWaitsForIt() {
        File first = new File(mFolder.getRoot(), "a.mp4");

        // opened without the encoder's format: not ready, nothing written
        assertTrue(mMuxer.toggle(first.getPath(), null));
        assertTrue(mMuxer.isOpened());
        assertFalse(mMuxer.isReady());
        write(new byte[]{1, 2, 3});
        // The file is not even created while the muxer is not ready, so the first sample is not
        // written.
        assertFalse(first.exists());

        // the format comes later, without a path: the path given first is used
        mMuxer.configure(null, MediaFormat.createVideoFormat("video/avc", 4, 2));
        assertTrue(mMuxer.isReady());
        write(new byte[]{4, 5, 6});

        // toggling again ends the recording but leaves the path to be read before close()
        assertFalse(mMuxer.toggle(new File(mFolder.getRoot(), "b.mp4").getPath(), null));
        assertEquals(first.getPath(), mMuxer.getOutputPath());
        mMuxer.close();

        assertFalse(mMuxer.isOpened());
        assertNull(mMuxer.getOutputPath());
        // The file holds at least the three bytes of the one sample written once the muxer was
        // ready.
        assertTrue(first.length() >= 3);
    }
}
