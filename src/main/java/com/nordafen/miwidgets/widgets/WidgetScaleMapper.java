package com.nordafen.miwidgets.widgets;

import com.nordafen.miwidgets.preferences.SliderPreference;

public class WidgetScaleMapper implements SliderPreference.ValueMapper {
    @Override public float toValue(float fraction, float min, float max) { throw new UnsupportedOperationException("TODO"); }

    @Override public float toFraction(float value, float min, float max) { throw new UnsupportedOperationException("TODO"); }
}
