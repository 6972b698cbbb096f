package com.nordafen.miwidgets.elements;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

/**
 * One part of a widget style, drawn into a render request. Pass 0 and up are the layout passes;
 * pass -1 is the font pass, run once the request's fonts are loaded.
 */
public interface WidgetElement {
    void apply(WidgetRenderer.RenderRequest request, int pass);
}
