package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The font name of an element, null for the default font; its summary shows the name.
 */
public class FontPreference extends WidgetPreferenceBase {
    public FontPreference(Context context, boolean iconSpaceReserved, AttributeSet attrs) {
        super(context, iconSpaceReserved, attrs);
    }

    public String getFont() {
        return getPersistedString(null);
    }

    public void setFont(String font) {
        persistString(font);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        String font = getFont();
        return font != null ? font : super.getSummary();
    }
}
