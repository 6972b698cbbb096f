/*
 * Callbacks the hosting activity receives as a settings fragment attaches, detaches or reports a
 * result.
 */
package com.nordafen.miwidgets.widgets;

/**
 * The activity hosting a WidgetSettingsFragment.
 */
public interface WidgetSettingsListener {
    void onSettingsAttached(WidgetSettingsFragment fragment);

    void onSettingsDetached(WidgetSettingsFragment fragment);

    void onSettingsResult(WidgetSettingsFragment fragment, int resultCode);
}
