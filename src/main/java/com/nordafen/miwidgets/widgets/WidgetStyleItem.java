package com.nordafen.miwidgets.widgets;

import java.util.List;

public class WidgetStyleItem {
    public final int styleId;

    public WidgetStyleItem(int styleId) {
        this.styleId = styleId;
    }

    /**
     * The items of a style grid and the manager that makes and drives their previews.
     */
    public static class Info {
        public final WidgetPreviewManager manager;
        public final List<WidgetStyleItem> items;

        public Info(WidgetPreviewManager manager, List<WidgetStyleItem> items) {
            this.manager = manager;
            this.items = items;
        }
    }
}
