/*
 * Supplies the alignment settings page by inflating one preference XML resource when the base
 * fragment asks for its preferences.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetSettingsPreferenceFragment;

public class ClockAlignmentFragment extends WidgetSettingsPreferenceFragment {
	@Override
	protected void addPreferences() {
		addPreferencesFromResource(R.xml.clock_prefs_alignment);
	}
}
