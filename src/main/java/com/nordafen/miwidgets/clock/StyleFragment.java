/*
 * Builds the style picker's list with one style item for each id in the clock widget's style
 * catalog. It wraps the list with the fragment's preview controller in the info object it returns.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.widgets.WidgetStyleFragment;
import com.nordafen.miwidgets.widgets.WidgetStyleItem;

import java.util.ArrayList;
import java.util.List;

public class StyleFragment extends WidgetStyleFragment {
    /**
     * Every style of the catalog, in its order.
     */
    @Override
    protected WidgetStyleItem.Info createStyleItems(int requiredIconSizePx) {
        List<WidgetStyleItem> items = new ArrayList<WidgetStyleItem>();
        for (int styleId : ClockWidget.getStyleCatalog(getContext()).getStyleIds()) {
            items.add(new WidgetStyleItem(styleId));
        }
        return new WidgetStyleItem.Info(previewController, items);
    }
}
