package com.nordafen.miwidgets.preferences;

import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class TextStylePreferenceDialog extends PreferenceDialogFragmentCompat {
    public static TextStylePreferenceDialog newInstance(TextStylePreference preference) { throw new UnsupportedOperationException("TODO"); }

    @Override
    public void onDialogClosed(boolean positiveResult) { throw new UnsupportedOperationException("TODO"); }
}
