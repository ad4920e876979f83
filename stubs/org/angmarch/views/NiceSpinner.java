package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NiceSpinner library's spinner: a text view showing the selected entry; a tap
 * offers the entries in a list and reports the chosen one to the listener. setSelectedIndex only
 * shows an entry and reports nothing.
 */
public class NiceSpinner extends TextView {

    private final List<Object> mItems = new ArrayList<>();
    private int mSelectedIndex = 0;
    private OnSpinnerItemSelectedListener mListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public <T> void attachDataSource(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        // Out-of-range positions are ignored here, while the library's setSelectedIndex throws for
        // them.
        if (position >= 0 && position < mItems.size()) {
            mSelectedIndex = position;
            setText(String.valueOf(mItems.get(position)));
        }
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        mListener = listener;
    }

    private void showList() {
        CharSequence[] labels = new CharSequence[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(labels, mSelectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setSelectedIndex(which);
                        if (mListener != null) {
                            // The spinner itself stands in for the row view and the position for
                            // the id, while the library passes the tapped list row and its adapter
                            // id.
                            mListener.onItemSelected(NiceSpinner.this, NiceSpinner.this, which, which);
                        }
                    }
                })
                .show();
    }
}
