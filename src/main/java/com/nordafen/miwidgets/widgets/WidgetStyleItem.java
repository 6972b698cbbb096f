package com.nordafen.miwidgets.widgets;

import java.util.List;

public class WidgetStyleItem {
    public final int styleId;

    public WidgetStyleItem(int styleId) {
        this.styleId = styleId;
    }

    public static class Info {
        public final List<WidgetStyleItem> items;

        public Info(List<WidgetStyleItem> items) {
            this.items = items;
        }
    }
}
