/*
 * Shows the background settings page, loaded unchanged from an XML resource.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetSettingsPreferenceFragment;

public class BackgroundFragment extends WidgetSettingsPreferenceFragment {

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.clock_prefs_background);
    }
}
