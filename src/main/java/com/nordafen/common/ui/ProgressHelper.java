/*
 * Wraps one ProgressDialog for its holder: setup and showing both happen in the constructor, and
 * dismiss() is the only way the class offers to close it.
 */
package com.nordafen.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * An indeterminate progress dialog, shown from construction until dismiss().
 */
public class ProgressHelper {
    private final ProgressDialog dialog;

    public ProgressHelper(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        // Not cancelable, so the back key can't close it; the holder has to call dismiss().
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
