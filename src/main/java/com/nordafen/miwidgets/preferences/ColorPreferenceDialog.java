package com.nordafen.miwidgets.preferences;

import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class ColorPreferenceDialog extends PreferenceDialogFragmentCompat {
    public static ColorPreferenceDialog newInstance(ColorPreference preference) { throw new UnsupportedOperationException("TODO"); }

    @Override
    public void onDialogClosed(boolean positiveResult) { throw new UnsupportedOperationException("TODO"); }
}
