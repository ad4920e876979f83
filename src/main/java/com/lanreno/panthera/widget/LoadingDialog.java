/*
 * Fixes the spinner style and indeterminate mode at construction and leaves the message, showing
 * and dismissing to ProgressDialog's own methods.
 */
package com.lanreno.panthera.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message, shown while work runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
    }
}
