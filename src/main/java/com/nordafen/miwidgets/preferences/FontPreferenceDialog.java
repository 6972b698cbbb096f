package com.nordafen.miwidgets.preferences;

import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class FontPreferenceDialog extends PreferenceDialogFragmentCompat {
    public static FontPreferenceDialog newInstance(FontPreference preference) { throw new UnsupportedOperationException("TODO"); }

    @Override
    public void onDialogClosed(boolean positiveResult) { throw new UnsupportedOperationException("TODO"); }
}
