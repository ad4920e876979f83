package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the FlycoDialog library's BaseDialog (also called as com.flyco.dialog.d.a.a): a
 * plain Dialog whose subclass builds the content in onCreateView() and fills it in
 * setUiBeforShow(), both once, when the dialog is first shown. d(scale) sets the width as a share
 * of the screen width; e(dp) and dp2px(dp) turn dp into pixels.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;

    private float mWidthScale = 1f;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    /** The dialog's width as a share of the screen's width. */
    @SuppressWarnings("unchecked")
    public T d(float widthScale) {
        mWidthScale = widthScale;
        return (T) this;
    }

    public int e(float dp) {
        return dp2px(dp);
    }

    protected int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = onCreateView();
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthScale);
        setContentView(content, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setUiBeforShow();
    }
}
