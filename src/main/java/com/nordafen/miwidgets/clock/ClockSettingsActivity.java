/*
 * Hosts a WidgetSettingsFragment built around a ClockSettingsFragment for the clock type and the
 * launching intent's widget id. When the fragment reports a result, the activity returns that code
 * with the widget id and finishes.
 */
package com.nordafen.miwidgets.clock;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;
import com.nordafen.miwidgets.widgets.WidgetSettingsListener;

/**
 * The settings screen of one clock widget: the widget's configure activity and the launcher's
 * entry, where it starts with no widget id.
 */
public class ClockSettingsActivity extends BaseActivity implements WidgetSettingsListener {
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Without the extra, as when started from the launcher, this is INVALID_APPWIDGET_ID,
        // which goes to the fragment and back in the result.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Only on first creation: after a restart the fragment manager restores the fragment, and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, WidgetSettingsFragment.newInstance(new ClockSettingsFragment(), Widget.Type.CLOCK, widgetId))
                    .commit();
        }
    }

    @Override
    public void onSettingsAttached(WidgetSettingsFragment fragment) {
    }

    @Override
    public void onSettingsDetached(WidgetSettingsFragment fragment) {
    }

    @Override
    public void onSettingsResult(WidgetSettingsFragment fragment, int resultCode) {
        // The widget host reads EXTRA_APPWIDGET_ID from a configure activity's result.
        setResult(resultCode, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
