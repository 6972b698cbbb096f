/*
 * Stores an element's text style bits and text format under two separate shared-preference keys.
 * Each getter falls back to the value provider's style default and then to 0 or an empty string.
 * setTextStyle writes both values in one edit and notifies listeners. TextStylePreferenceDialog
 * reads and writes through these methods, and sampleProvider renders its sample.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.nordafen.miwidgets.clock.divided.R;

/**
 * The text style bits and text format of an element, under their own keys.
 */
public class TextStylePreference extends WidgetPreferenceBase {
    public interface SampleProvider {
        CharSequence getSample(String textFormat);
    }

    private final String styleKey;
    private final String formatKey;
    /**
     * Gives the sample text for a format string; the dialog reads it directly.
     */
    final SampleProvider sampleProvider;

    public TextStylePreference(Context context, boolean iconSpaceReserved, String styleKey, String formatKey,
                               SampleProvider sampleProvider, AttributeSet attrs) {
        super(context, iconSpaceReserved, attrs);
        this.styleKey = styleKey;
        this.formatKey = formatKey;
        this.sampleProvider = sampleProvider;
        setDialogLayoutResource(R.layout.pref_text_style_dialog);
    }

    public int getTextStyle() {
        // getStyleDefault returns Object, so the provider must give an Integer for the style key.
        return getSharedPreferences().getInt(styleKey, (Integer) getStyleDefault(styleKey, 0));
    }

    public String getTextFormat() {
        return getSharedPreferences().getString(formatKey, (String) getStyleDefault(formatKey, ""));
    }

    public void setTextStyle(int style, String format) {
        // Both keys go in one edit, so the style and format are saved together.
        getSharedPreferences().edit().putInt(styleKey, style).putString(formatKey, format).apply();
        notifyChanged();
    }
}
