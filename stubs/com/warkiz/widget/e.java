package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's seek parameters, under the name it is called by:
 * the bar, its new progress and whether the user moved it.
 */
public class e {

    /**
     * This class lacks the library's SeekParams fields for float progress, thumb position and tick
     * text.
     */
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    public e(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
