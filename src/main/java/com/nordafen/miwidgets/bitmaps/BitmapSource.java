package com.nordafen.miwidgets.bitmaps;

import android.graphics.Bitmap;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

/**
 * Draws a bitmap for a render request. Equal keys stand for equal bitmaps.
 */
public interface BitmapSource {
    String getKey(WidgetRenderer.RenderRequest request);

    Bitmap render(WidgetRenderer.RenderRequest request);
}
