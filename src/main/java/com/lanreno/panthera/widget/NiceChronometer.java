/*
 * Adds visibility to start and stop, so the timer takes up space only while it runs.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

/**
 * The recording time: shown from zero on start, hidden on stop.
 */
public class NiceChronometer extends Chronometer {

    public NiceChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        // The base is set to now, so each start counts from zero instead of going on from the last
        // run.
        setBase(SystemClock.elapsedRealtime());
        setVisibility(View.VISIBLE);
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        setVisibility(View.GONE);
    }
}
