package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class FontPreference extends WidgetPreferenceBase {
    public FontPreference(Context context, boolean iconSpaceReserved, AttributeSet attrs) {
        super(context, iconSpaceReserved, attrs);
    }
}
