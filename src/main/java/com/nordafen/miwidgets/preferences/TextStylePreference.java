package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class TextStylePreference extends WidgetPreferenceBase {
    public interface SampleProvider {
        CharSequence getSample(String textFormat);
    }

    public TextStylePreference(Context context, boolean iconSpaceReserved, String styleKey, String formatKey,
                               SampleProvider sampleProvider, AttributeSet attrs) {
        super(context, iconSpaceReserved, attrs);
    }
}
