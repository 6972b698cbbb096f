package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class ColorPreference extends WidgetPreferenceBase {
    public ColorPreference(Context context, boolean iconSpaceReserved, String flagsKey, long flagsMask,
                           long dependencyMask, boolean showAlpha, AttributeSet attrs) {
        super(context, iconSpaceReserved, attrs);
    }
}
