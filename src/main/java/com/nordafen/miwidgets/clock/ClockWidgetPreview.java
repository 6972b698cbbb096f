package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.view.ViewGroup;

import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;

public class ClockWidgetPreview extends WidgetPreview {
    public ClockWidgetPreview(ClockWidgetPreferences settings, ViewGroup container, int maxWidth, int maxHeight) { /* TODO issue 5 */ }

    @Override public void onCreate(Context context, WidgetPreviewManager manager, int background) { /* TODO issue 5 */ }
    @Override public void onStart() { /* TODO issue 5 */ }
    @Override public void onResume() { /* TODO issue 5 */ }
    @Override public void onPause() { /* TODO issue 5 */ }
    @Override public void onStop() { /* TODO issue 5 */ }
    @Override public void onDestroy() { /* TODO issue 5 */ }
    @Override public void refresh() { /* TODO issue 5 */ }
    @Override public void setBackground(int background) { /* TODO issue 5 */ }
}
