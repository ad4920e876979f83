/*
 * showBar and hideBar switch the bar between VISIBLE and GONE; GONE also frees its layout space,
 * so the views below take its place while it is hidden.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The top bar: a support Toolbar that BaseActivity shows and hides.
 */
public class Toolbar extends android.support.v7.widget.Toolbar {

    public Toolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBar(Activity activity) {
        setVisibility(View.VISIBLE);
    }

    public void hideBar(Activity activity) {
        setVisibility(View.GONE);
    }
}
