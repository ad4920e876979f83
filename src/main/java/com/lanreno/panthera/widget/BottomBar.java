/*
 * Shows or hides the bar by its visibility alone. GONE takes the bar out of the layout so the
 * space around it is reclaimed, and with no other state either call can safely be repeated.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The bottom bar: a RelativeLayout that screens add their buttons to and BaseActivity shows and
 * hides.
 */
public class BottomBar extends RelativeLayout {

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBar(Activity activity) {
        setVisibility(View.VISIBLE);
    }

    public void hideBar(Activity activity) {
        setVisibility(View.GONE);
    }
}
