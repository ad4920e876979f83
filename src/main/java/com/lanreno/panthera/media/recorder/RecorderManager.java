/*
 * A process-wide singleton whose only job, init, runs when a camera screen is built: it closes any
 * recording the shared Mp4Muxer still has open and makes sure the media folder exists.
 */
package com.lanreno.panthera.media.recorder;

import android.content.Context;

import com.lanreno.media.decoder.Mp4Muxer;
import com.lanreno.panthera.util.StorageDirs;

/**
 * Readies recording for a camera screen that has just been built.
 */
public class RecorderManager {

    /**
     * Created with the class, so getInstance needs no locking.
     */
    private static final RecorderManager INSTANCE = new RecorderManager();

    private RecorderManager() {
    }

    public static RecorderManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new screen starts with its record button off, so a recording an earlier screen left open
     * in the shared Mp4Muxer is finished here; the media folder is created for the next one.
     */
    public void init(Context context) {
        if (Mp4Muxer.getInstance().isOpened()) {
            Mp4Muxer.getInstance().close();
        }
        // Called for its side effect; the returned folder is not used.
        StorageDirs.getMediaDir(context);
    }
}
