package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.preferences.TextStylePreference;
import com.nordafen.miwidgets.widgets.FeatureFilter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockWidgetSampleProviders {
    /**
     * The element's text now. An empty format is the style's, and where that is empty the date shows the
     * date and the others the time.
     */
    public static TextStylePreference.SampleProvider getSampleProvider(final ClockWidgetPreferences settings, final int elementNo) {
        return new TextStylePreference.SampleProvider() {
            @Override
            public CharSequence getSample(String textFormat) {
                FeatureFilter filter = settings.getStyleInfo();
                String pattern = textFormat.isEmpty() ? settings.getTextFormat(elementNo, filter, true) : textFormat;
                if (pattern.isEmpty()) {
                    pattern = elementNo % 15 == 2 ? settings.formatDate(filter, false) : settings.formatTime(filter, false);
                } else {
                    pattern = settings.formatWithPattern(pattern, filter, false);
                }
                return new SimpleDateFormat(pattern, settings.context.getResources().getConfiguration().locale).format(new Date());
            }
        };
    }
}
