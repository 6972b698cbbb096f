package com.nordafen.miwidgets.preferences;

import android.content.Context;

public class SliderPreference extends WidgetPreferenceBase {
    public interface ValueMapper {
        float toValue(float fraction, float min, float max);

        float toFraction(float value, float min, float max);
    }

    public SliderPreference(Context context, boolean iconSpaceReserved, float min, float max, ValueMapper mapper, int summaries) {
        super(context, iconSpaceReserved, null);
    }

    public void setCurrentValue(float value) { /* TODO issue 4 */ }
}
