package com.nordafen.miwidgets.clock;

import android.support.v7.preference.PreferenceScreen;

public class ClockWidgetSettingsFragmentAllElements extends ElementsFragment {
    @Override
    protected void bindScreen(PreferenceScreen screen) { /* TODO issue 4 */ }
}
