/*
 * A preference that holds an int color under its own key, plus an optional visibility bit in a
 * long of flags stored under a separate key. The color falls back to the style default. The bound
 * row shows a swatch and, when a flags key is set, a check box that sets or clears the bit and
 * then tells dependents to re-check. Dependents are disabled when the base preference asks for it
 * or when none of the dependency mask bits are set.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nordafen.miwidgets.clock.divided.R;

/**
 * A color, and the visibility bit that it keeps under its flags key. Its dependents are disabled while the
 * dependency bit is off.
 */
public class ColorPreference extends WidgetPreferenceBase {
    /**
     * A null flags key means there is no visibility bit: the element counts as visible and the
     * check box is hidden.
     */
    private String flagsKey;
    private long flagsMask;
    /**
     * At least one of these bits must be set for dependents to stay enabled; the code constructor
     * takes this mask separately from flagsMask.
     */
    private long dependencyMask;
    /**
     * The color dialog reads this to show or hide its alpha slider.
     */
    final boolean showAlpha;

    public ColorPreference(Context context, boolean iconSpaceReserved, String flagsKey, long flagsMask,
                           long dependencyMask, boolean showAlpha, AttributeSet attrs) {
        super(context, iconSpaceReserved, attrs);
        this.flagsKey = flagsKey;
        this.flagsMask = flagsMask;
        this.dependencyMask = dependencyMask;
        this.showAlpha = showAlpha;
        // The dialog fragment inflates this layout for its view.
        setDialogLayoutResource(R.layout.pref_color_dialog);
    }

    // from XML: the visibility bit, which the dependents follow too
    public ColorPreference(Context context, AttributeSet attrs) {
        this(context, true, null, 0L, 0L, false, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WidgetPreference);
        flagsKey = a.getString(R.styleable.WidgetPreference_flagsKey);
        if (flagsKey != null) {
            // The mask attribute is a decimal string parsed as a long. It must be present whenever
            // flagsKey is, because parseLong fails on null. Both masks get the same bits.
            flagsMask = dependencyMask = Long.parseLong(a.getString(R.styleable.WidgetPreference_flagsMask));
        }
        a.recycle();
    }

    public int getColor() {
        // An unset color falls back to getStyleDefault for this key, with 0 as the fallback passed
        // to it.
        return getPersistedInt((Integer) getStyleDefault(getKey(), 0));
    }

    public void setColor(int color) {
        persistInt(color);
        // notifyChanged rebinds the row so the swatch shows the new color.
        notifyChanged();
    }

    public boolean isElementVisible() {
        // Example: flags 0b101 with mask 0b100 is visible; with mask 0b010 it is hidden.
        return flagsKey == null || (getLong(flagsKey) & flagsMask) != 0;
    }

    public void setElementVisible(boolean shown) {
        long flags = getLong(flagsKey);
        // Only the mask bits change: they are set when shown and cleared otherwise, and all other
        // bits are kept.
        getSharedPreferences().edit().putLong(flagsKey, shown ? flags | flagsMask : flags & ~flagsMask).apply();
        // Dependents re-check right away, because the bit just changed may be their dependency
        // bit.
        notifyDependencyChange(shouldDisableDependents());
    }

    @Override
    public boolean shouldDisableDependents() {
        return super.shouldDisableDependents() || (flagsKey != null && (getLong(flagsKey) & dependencyMask) == 0);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.findViewById(R.id.colorSwatch).setBackgroundColor(getColor());
        CheckBox shown = (CheckBox) holder.findViewById(R.id.colorShown);
        // The listener is cleared first so that setChecked on a recycled view does not write the
        // flag through an earlier binding's listener.
        shown.setOnCheckedChangeListener(null);
        shown.setChecked(isElementVisible());
        shown.setVisibility(flagsKey != null ? View.VISIBLE : View.GONE);
        shown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setElementVisible(isChecked);
            }
        });
    }
}
