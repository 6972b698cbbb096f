/*
 * Loads the main clock settings XML and makes its "whitelist" entry open the intent returned by
 * ClockWidget.getWhitelistIntent. Without an intent the entry is disabled. A launch that throws is
 * swallowed, so the settings screen keeps running.
 */
package com.nordafen.miwidgets.clock;

import android.content.Intent;
import android.support.v7.preference.Preference;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetSettingsPreferenceFragment;

public class WhitelistFragment extends WidgetSettingsPreferenceFragment {

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.clock_prefs_main);

        Preference p = findPreference("whitelist");
        // If the XML has no "whitelist" key, nothing is wired.
        if (p != null) {
            final Intent whitelistIntent = ClockWidget.getWhitelistIntent(getContext());
            if (whitelistIntent != null) {
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Anything thrown while starting the activity, such as when no activity
                        // handles the intent, is caught here.
                        try {
                            getContext().startActivity(whitelistIntent);
                        }catch (Throwable t) {
                            // ignore
                        }
                        // Returning true tells the library the click was handled.
                        return true;
                    }
                });
            }
            else {
                p.setEnabled(false);
            }
        }
    }
}
