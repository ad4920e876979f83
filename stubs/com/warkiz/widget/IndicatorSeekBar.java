package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the IndicatorSeekBar library's seek bar: a plain SeekBar whose range and progress
 * may be given as floats (rounded to whole steps), reporting to its listener d: a(bar) when a drag
 * starts, a(params) on every change, b(bar) when the drag ends.
 */
public class IndicatorSeekBar extends SeekBar {

    private d mListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.a(new e(IndicatorSeekBar.this, progress, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.a(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.b(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(d listener) {
        mListener = listener;
    }

    /**
     * Whole steps only here: each float is rounded, while the library's bar keeps fractional
     * progress.
     */
    public void setMin(float min) {
        setMin(Math.round(min));
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
