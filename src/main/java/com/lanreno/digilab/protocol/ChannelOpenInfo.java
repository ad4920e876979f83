/*
 * Copies width and height from a parsed notice. It needs a non-null item, and a missing value
 * reads as 0.
 */
package com.lanreno.digilab.protocol;

/**
 * The screen size the teacher side shows the opened channel on, read from its MacroNotify.
 */
public class ChannelOpenInfo {

    private final int mWidth;
    private final int mHeight;

    public ChannelOpenInfo(MacroNotify notify) {
        mWidth = notify.item.optInt("width");
        mHeight = notify.item.optInt("height");
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
