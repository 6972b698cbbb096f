package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.nordafen.miwidgets.clock.divided.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsActivityTest {

    @Test
    public void placedWidgetShowsItsPages() {
        int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(ClockWidget.class, R.layout.widget_clock);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockSettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<ClockSettingsActivity> controller = Robolectric.buildActivity(ClockSettingsActivity.class, intent).setup();
        ClockSettingsActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.preferencesTabs);
        assertTrue(tabs.getTabCount() > 6);
        assertEquals("MAIN", tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previewContainer).getVisibility());
    }
}
