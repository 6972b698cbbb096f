package com.nordafen.miwidgets.elements;

import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.clock.ClockWidgetPreferences;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

/**
 * The AM/PM marker, shown on a 12-hour clock only; the alternate AM/PM shows its first letter.
 */
public class AmPmElement extends TextElement {
    public AmPmElement(int no, int viewId, float size) {
        super(no, viewId, 0, size, "a");
    }

    @Override
    protected boolean isVisible(WidgetRenderer.RenderRequest request) {
        return super.isVisible(request) && !((ClockWidgetPreferences) request.settings).is24HourFormat(request.context);
    }

    @Override
    protected String getText(WidgetRenderer.RenderRequest request, String text) {
        return request.hasFlag(ClockWidget.FEATURE_ALTERNATE_AM_PM) ? text.substring(0, 1) : text;
    }
}
