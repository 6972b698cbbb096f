package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.preferences.TextStylePreference;

public class ClockWidgetSampleProviders {
    public static TextStylePreference.SampleProvider getSampleProvider(ClockWidgetPreferences settings, int elementNo) { throw new UnsupportedOperationException("TODO"); }
}
