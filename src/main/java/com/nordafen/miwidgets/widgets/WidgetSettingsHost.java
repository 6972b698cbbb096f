package com.nordafen.miwidgets.widgets;

/**
 * The settings screen that pages find as their parent fragment.
 */
public interface WidgetSettingsHost {
    WidgetSettings getWidgetEditor();

    WidgetPreviewManager getPreviewManager();
}
