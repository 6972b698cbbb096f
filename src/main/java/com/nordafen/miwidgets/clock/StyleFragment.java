package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.widgets.WidgetStyleFragment;
import com.nordafen.miwidgets.widgets.WidgetStyleItem;

public class StyleFragment extends WidgetStyleFragment {
    @Override
    protected WidgetStyleItem.Info createStyleItems(int requiredIconSizePx) { return new WidgetStyleItem.Info(new java.util.ArrayList<WidgetStyleItem>()); /* TODO issue 5 */ }
}
