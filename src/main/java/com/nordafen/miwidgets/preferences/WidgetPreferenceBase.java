package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public abstract class WidgetPreferenceBase extends DialogPreference implements ValueProviderPreference {
    protected PreferenceValueProvider valueProvider;

    public WidgetPreferenceBase(Context context, boolean iconSpaceReserved, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOwnerFragment(Fragment fragment) { /* TODO issue 4 */ }

    @Override
    public void setValueProvider(PreferenceValueProvider provider) {
        valueProvider = provider;
    }
}
