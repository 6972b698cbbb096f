package com.nordafen.miwidgets.elements;

import com.nordafen.common.Dimensions;
import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

/**
 * The minutes of a divided clock, below and right of the hours. They overlap the hours by a part
 * of the hours' text size when the overlap features are on, and touch them when off.
 */
public class MinutesElement extends TextElement {
    public MinutesElement(int no, int viewId, float size) {
        super(no, viewId, 0, size, "mm");
    }

    private float getOverlap(WidgetRenderer.RenderRequest request, long feature, String key) {
        return request.hasFlag(feature) ? (request.useDefaults ? 0.25f : request.settings.getPreferences().getFloat(key, 0.25f)) : 0f;
    }

    @Override
    public void apply(WidgetRenderer.RenderRequest request, int pass) {
        super.apply(request, pass);
        if (pass == 0) {
            // The hours element comes just before the minutes and has the same size.
            final float hours = Dimensions.dpToPx(size) * request.getScale() * request.getFontScale(no - 1);
            request.view.remoteViews.setViewPadding(viewId,
                    -Math.round(hours * getOverlap(request, ClockWidget.FEATURE_HORIZONTAL_OVERLAP, "horizontalOverlap")),
                    Math.round(hours * (1f - getOverlap(request, ClockWidget.FEATURE_VERTICAL_OVERLAP, "verticalOverlap"))), 0, 0);
        }
    }
}
