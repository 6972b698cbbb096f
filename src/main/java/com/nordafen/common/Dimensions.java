package com.nordafen.common;

import android.content.res.Resources;

public class Dimensions {
    /**
     * Converts density independent pixels to pixels with the display's density.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
