package com.flyco.dialog.d;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the flyco dialog library's plain alert dialog (obfuscated names kept as called): a
 * title, a message and a row of buttons, each with its listener (com.flyco.dialog.b.a).
 * X(count) sets the number of buttons (2 unless set), x the title, y the message, c the button
 * texts or their colours, d the width as a part of the screen's width, a the buttons' listeners
 * from left to right. Listeners may be given after show().
 */
public class b_2 extends Dialog {

    private int mBtnNum = 2;
    private String mTitle = null;
    private String mContent = null;
    private String[] mBtnTexts = null;
    private int[] mBtnColors = null;
    private float mWidthScale = 0.88f;
    private com.flyco.dialog.b.a[] mListeners = new com.flyco.dialog.b.a[0];

    public b_2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public b_2 X(int btnNum) {
        mBtnNum = btnNum;
        return this;
    }

    public b_2 x(String title) {
        mTitle = title;
        return this;
    }

    public b_2 y(String content) {
        mContent = content;
        return this;
    }

    public b_2 c(String... btnTexts) {
        mBtnTexts = btnTexts;
        return this;
    }

    public b_2 c(int... btnColors) {
        mBtnColors = btnColors;
        return this;
    }

    public b_2 d(float widthScale) {
        mWidthScale = widthScale;
        return this;
    }

    public void a(com.flyco.dialog.b.a... listeners) {
        mListeners = listeners;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = new TextView(context);
            title.setText(mTitle);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            root.addView(title);
        }
        TextView content = new TextView(context);
        content.setText(mContent);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mBtnNum; i++) {
            final int index = i;
            Button button = new Button(context);
            button.setText(buttonText(i));
            if (mBtnColors != null && i < mBtnColors.length) {
                button.setTextColor(mBtnColors[i]);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button without a listener just closes the dialog.
                    if (index < mListeners.length && mListeners[index] != null) {
                        mListeners[index].gE();
                    } else {
                        dismiss();
                    }
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        setContentView(root, new ViewGroup.LayoutParams((int) (metrics.widthPixels * mWidthScale),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private String buttonText(int index) {
        if (mBtnTexts != null && index < mBtnTexts.length) {
            return mBtnTexts[index];
        }
        // Unset texts: cancel on the left of two, OK otherwise.
        return getContext().getString(mBtnNum > 1 && index == 0
                ? android.R.string.cancel : android.R.string.ok);
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }
}
