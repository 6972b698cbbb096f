/*
 * A switch that stores no boolean of its own: its checked state is one bit mask of a shared long
 * of flags, read and written through the base switch's persistence hooks. Reads fall back to the
 * value provider's default for the flags key, so setValueProvider must be called before the switch
 * is read or bound.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import com.nordafen.miwidgets.clock.divided.R;

/**
 * A switch for the bit flagsMask of the long under flagsKey.
 */
public class FlagPreference extends SwitchPreferenceCompat implements ValueProviderPreference {
    private PreferenceValueProvider valueProvider;
    private final String flagsKey;
    private final long flagsMask;

    public FlagPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WidgetPreference);
        flagsKey = a.getString(R.styleable.WidgetPreference_flagsKey);
        // Both attributes are required; the mask is a decimal long string.
        flagsMask = Long.parseLong(a.getString(R.styleable.WidgetPreference_flagsMask));
        a.recycle();
    }

    @Override
    public void setValueProvider(PreferenceValueProvider provider) {
        valueProvider = provider;
    }

    private long getFlags() {
        // When nothing is stored under the key, the style default from the provider applies.
        return getSharedPreferences().getLong(flagsKey, (Long) valueProvider.getPreferenceValue(flagsKey, 0L));
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return (getFlags() & flagsMask) != 0;
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        // It writes only on a real change, so a switch that is never toggled stores nothing and
        // keeps following the provider's default.
        if (value != getPersistedBoolean(value)) {
            long flags = getFlags();
            getSharedPreferences().edit().putLong(flagsKey, value ? flags | flagsMask : flags & ~flagsMask).apply();
        }
        return true;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // mChecked is set from the flags before the base bind, so the switch shows the stored bit
        // even when other preferences have changed the flags.
        mChecked = getPersistedBoolean(false);
        super.onBindViewHolder(holder);
    }
}
