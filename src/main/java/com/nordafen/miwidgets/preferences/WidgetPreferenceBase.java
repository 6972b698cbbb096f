package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A preference taking the style's defaults from a PreferenceValueProvider.
 */
public abstract class WidgetPreferenceBase extends DialogPreference implements ValueProviderPreference {
    protected PreferenceValueProvider valueProvider;

    public WidgetPreferenceBase(Context context, boolean iconSpaceReserved, AttributeSet attrs) {
        super(context, attrs);
        setIconSpaceReserved(iconSpaceReserved);
    }

    /**
     * The owner is a WidgetSettingsPreferenceFragment.
     */
    public void setOwnerFragment(Fragment fragment) {
        setValueProvider((PreferenceValueProvider) fragment);
    }

    @Override
    public void setValueProvider(PreferenceValueProvider provider) {
        valueProvider = provider;
    }

    /**
     * defaultValue while no provider is set.
     */
    protected Object getStyleDefault(String key, Object defaultValue) {
        return valueProvider != null ? valueProvider.getPreferenceValue(key, defaultValue) : defaultValue;
    }

    protected long getLong(String key) {
        return getSharedPreferences().getLong(key, (Long) getStyleDefault(key, 0L));
    }
}
