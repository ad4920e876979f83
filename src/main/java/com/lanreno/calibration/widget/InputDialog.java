/*
 * Shows a single-line text field with OK and Cancel buttons. OK passes the typed text to an
 * InputCallback, and the dialog stays open when the callback returns false, so the caller can
 * reject the input and let the user correct it.
 */
package com.lanreno.calibration.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * A dialog with one text field. OK hands the text to the callback and closes the dialog only when
 * the callback accepts it; Cancel closes it.
 */
public class InputDialog extends AlertDialog {

    private final EditText mEditText;
    private final InputCallback mCallback;

    public InputDialog(Context context, InputCallback callback) {
        super(context);
        mCallback = callback;
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        setView(mEditText);
        // A null listener still makes AlertDialog create both buttons; OK gets its real handler in
        // onCreate, while Cancel keeps AlertDialog's default of closing the dialog.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getButton returns the button only after super.onCreate has built the layout. Setting the
        // view's own click listener replaces AlertDialog's handler, which would otherwise close
        // the dialog on every click.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback.onConfirm(mEditText.getText().toString())) {
                    dismiss();
                }
            }
        });
    }

    /** Flags for a text field, e.g. InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS. */
    public void setInputType(int type) {
        // The text class is always ORed in, so passing a flag alone still yields a text field.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | type);
    }

    public interface InputCallback {
        boolean onConfirm(String inputText);
    }
}
