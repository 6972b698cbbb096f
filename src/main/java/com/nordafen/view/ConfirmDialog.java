package com.nordafen.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * A message with a positive and a negative button. The button pressed is reported to the
 * fragment whose child fragment manager shows the dialog, or else to the activity, when that is
 * a DialogResultListener.
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface DialogResultListener {
        /**
         * @return true when the listener handled the result
         */
        boolean onDialogResult(ConfirmDialog dialog, int which);
    }

    public final Class dialogClass;
    private final int message;
    private final int positive;
    private final int negative;

    public ConfirmDialog(Class dialogClass, int message, int positive, int negative) {
        this.dialogClass = dialogClass;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positive, this)
                .setNegativeButton(negative, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment parent = getParentFragment();
        Object listener = parent != null ? parent : getActivity();
        if (listener instanceof DialogResultListener) {
            ((DialogResultListener) listener).onDialogResult(this, which);
        }
    }
}
