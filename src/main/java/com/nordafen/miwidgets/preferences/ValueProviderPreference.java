package com.nordafen.miwidgets.preferences;

/**
 * A preference that takes its defaults from a PreferenceValueProvider.
 */
public interface ValueProviderPreference {
    void setValueProvider(PreferenceValueProvider provider);
}
