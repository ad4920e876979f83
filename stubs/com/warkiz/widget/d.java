package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's seek listener, under the name it is called by:
 * a(params) on each change, a(bar) when a drag starts, b(bar) when it ends.
 */
public interface d {

    void a(e seekParams);

    void a(IndicatorSeekBar seekBar);

    void b(IndicatorSeekBar seekBar);
}
