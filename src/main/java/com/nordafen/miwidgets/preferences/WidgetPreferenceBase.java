package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.os.Bundle;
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

    /**
     * Gives a preference dialog this preference's key, by which PreferenceDialogFragmentCompat
     * finds the preference.
     */
    <T extends Fragment> T dialogFor(T dialog) {
        Bundle args = new Bundle(1);
        args.putString("key", getKey());
        dialog.setArguments(args);
        return dialog;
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
