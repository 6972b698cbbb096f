package com.nordafen.miwidgets.widgets;

import com.nordafen.miwidgets.preferences.SliderPreference;

/**
 * Maps a slider linearly from min to 1 on its first half and from 1 to max on its second, so 1 is in the middle.
 */
public class WidgetScaleMapper implements SliderPreference.ValueMapper {
    @Override
    public float toValue(float fraction, float min, float max) {
        return fraction < 0.5f ? min + (1f - min) * fraction * 2f : 1f + (max - 1f) * (fraction - 0.5f) * 2f;
    }

    @Override
    public float toFraction(float value, float min, float max) {
        return value < 1f ? (value - min) / (1f - min) / 2f : 0.5f + (value - 1f) / (max - 1f) / 2f;
    }
}
