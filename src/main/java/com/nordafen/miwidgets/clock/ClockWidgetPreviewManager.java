package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.view.ViewGroup;

import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;
import com.nordafen.miwidgets.widgets.WidgetSettings;

public class ClockWidgetPreviewManager extends WidgetPreviewManager {
    public ClockWidgetPreviewManager(String name) {
        super(name);
    }

    @Override
    protected WidgetPreview createListener(Context context, int id, ViewGroup container, int maxWidth, int maxHeight) { throw new UnsupportedOperationException("TODO"); }

    @Override
    protected WidgetSettings createSettings(Context context, int id) { throw new UnsupportedOperationException("TODO"); }
}
