package com.nordafen.miwidgets.preferences;

import com.nordafen.miwidgets.widgets.WidgetSettings;

/**
 * Gives preferences the widget editor and the current style's default values.
 */
public interface PreferenceValueProvider {
    WidgetSettings getEditor();

    Object getPreferenceValue(String key, Object defaultValue);
}
