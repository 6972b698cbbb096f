package com.nordafen.miwidgets.clock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.ViewGroup;

import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;
import com.nordafen.miwidgets.widgets.WidgetSettings;

public class ClockWidgetPreviewManager extends WidgetPreviewManager {
    public ClockWidgetPreviewManager(String name) {
        super(name);
    }

    /**
     * A preview of the style with this id, showing the style's defaults.
     */
    @Override
    protected WidgetPreview createListener(Context context, int id, ViewGroup container, int maxWidth, int maxHeight) {
        return new ClockWidgetPreview((ClockWidgetPreferences) createSettings(context, id), container,
                maxWidth, maxHeight, true);
    }

    /**
     * Settings of their own that hold the style, named after this manager and the style id under
     * INVALID_APPWIDGET_ID, which no widget has.
     */
    @Override
    protected WidgetSettings createSettings(Context context, int id) {
        WidgetSettings settings = new ClockWidgetPreferences(context, AppWidgetManager.INVALID_APPWIDGET_ID,
                name + "Style" + id);
        settings.setStyleId(id).save();
        return settings;
    }
}
