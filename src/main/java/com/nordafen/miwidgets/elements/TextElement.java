package com.nordafen.miwidgets.elements;

import android.view.View;
import android.widget.TextView;

import com.nordafen.common.Dimensions;
import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.clock.ClockWidgetPreferences;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A clock element shown as text: the render's time in the element's text format, color, text
 * style, font and scale, hidden when its visibility flag is off.
 */
public class TextElement implements WidgetElement {
    public final int no;
    protected final int viewId;
    private final int swapViewId;
    protected final float size;
    private final String format;

    /**
     * @param swapViewId the view shown instead when day and day of week are swapped, or 0
     * @param size       the text size in dp at scale 1
     * @param format     the element's own pattern for an empty text format: "" for the time, null
     *                   for the date
     */
    public TextElement(int no, int viewId, int swapViewId, float size, String format) {
        this.no = no;
        this.viewId = viewId;
        this.swapViewId = swapViewId;
        this.size = size;
        this.format = format;
    }

    /**
     * The time to show, or null for none.
     */
    protected Date getTime(WidgetRenderer.RenderRequest request) {
        return new Date(request.startTime);
    }

    protected boolean isVisible(WidgetRenderer.RenderRequest request) {
        return request.hasFeature(ClockWidget.elementBits(no)) && getTime(request) != null;
    }

    protected String getText(WidgetRenderer.RenderRequest request, String text) {
        return text;
    }

    protected float getTextSize(WidgetRenderer.RenderRequest request) {
        return Dimensions.dpToPx(size) * request.getFontScale(no);
    }

    @Override
    public void apply(WidgetRenderer.RenderRequest request, int pass) {
        final int id = swapViewId != 0 && request.hasFlag(ClockWidget.FEATURE_SWAP_DAY_AND_DAY_OF_WEEK) ? swapViewId : viewId;
        final String font = request.getFontName(no);
        if (pass == -1) {
            if (font != null) {
                ((TextView) request.view.getView().findViewById(id)).setTypeface(request.getFont(font));
            }
            return;
        }
        final boolean visible = isVisible(request);
        request.view.remoteViews.setViewVisibility(id, visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        final ClockWidgetPreferences settings = (ClockWidgetPreferences) request.settings;
        String pattern = request.getTextFormat(no);
        if (pattern.length() == 0) {
            pattern = format;
        }
        if (pattern == null) {
            pattern = settings.formatDate(request.layout, request.useDefaults);
        } else if (pattern.length() == 0) {
            pattern = settings.formatTime(request.layout, request.useDefaults);
        } else {
            pattern = settings.formatWithPattern(pattern, request.layout, request.useDefaults);
        }
        final String text = getText(request, new SimpleDateFormat(pattern, request.locale).format(getTime(request)));
        request.view.remoteViews.setTextViewText(id, request.formatText(text, request.getTextStyle(no)));
        request.view.remoteViews.setTextColor(id, request.getColor(no));
        request.view.setTextSize(id, getTextSize(request));
        if (font != null) {
            // RemoteViews cannot set a typeface: the font goes on the real view, drawn as an image.
            request.addFont(font);
            request.setNeedsBitmap(true);
        }
    }
}
