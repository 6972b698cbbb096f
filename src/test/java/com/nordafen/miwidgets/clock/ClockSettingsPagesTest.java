/*
 * Robolectric tests of the pages in the clock settings screen's ViewPager, each a
 * WidgetSettingsPreferenceFragment whose entries depend on the widget's style and on the device.
 * start places a fresh widget and sets up the activity. page makes a position current and returns
 * its fragment, and keys reads the top-level keys of that fragment's screen. Together they check
 * the following: listing the same entries after paging away, the whitelist and 24-hour options,
 * style-dependent appearance entries, the background toggle, the alignment slider and the
 * per-element colors.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.widget.SeekBar;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.widgets.WidgetSettingsPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsPagesTest {
    /**
     * Set by start, which every test calls before using it.
     */
    private ClockSettingsActivity activity;

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ClockWidget.class, R.layout.widget_clock);
        Intent intent = new Intent(app, ClockSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        activity = Robolectric.buildActivity(ClockSettingsActivity.class, intent).setup().get();
    }

    /**
     * Scrolling without animation and then idling the main looper attaches the page's fragment and
     * builds its preference screen before the fragment is returned.
     */
    static WidgetSettingsPreferenceFragment page(ClockSettingsActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.preferences);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (WidgetSettingsPreferenceFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * Only direct children of the screen are listed, so entries inside a category count once,
     * under the category's key.
     */
    static List<String> keys(WidgetSettingsPreferenceFragment page) {
        List<String> keys = new ArrayList<String>();
        PreferenceGroup screen = page.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        return keys;
    }

    /**
     * Pages 0, 2, 3 and 4 are read, then page 11 is shown, far enough away that the pager may drop
     * them. Each is then read again, and its keys must match the first read, so a rebuilt page
     * does not list its preferences twice.
     */
    @Test
    public void pagesListTheirPreferencesOnceAfterPagingBack() {
        start();
        int[] positions = {0, 2, 3, 4};
        List<List<String>> first = new ArrayList<List<String>>();
        for (int position : positions) {
            first.add(keys(page(activity, position)));
        }
        // The main page has four top-level entries.
        assertEquals(4, first.get(0).size());
        page(activity, 11);
        for (int i = 0; i < positions.length; i++) {
            assertEquals(first.get(i), keys(page(activity, positions[i])));
        }
    }

    /**
     * No activity is registered for the battery optimization settings intent here, so the
     * whitelist entry is disabled. clockOnClick stays enabled, clockAuto24H is present, and
     * clockUse24H starts disabled.
     */
    @Test
    public void mainPageDisablesWhitelistWithoutScreen() {
        start();
        WidgetSettingsPreferenceFragment main = page(activity, 0);
        assertFalse(main.findPreference("whitelist").isEnabled());
        assertTrue(main.findPreference("clockOnClick").isEnabled());
        assertNotNull(main.findPreference("clockAuto24H"));
        assertFalse(main.findPreference("clockUse24H").isEnabled());
    }

    @Test
    public void mainPageStartsWhitelistScreen() {
        // Registering a ResolveInfo for this intent before start makes the intent resolvable, so
        // clicking the whitelist entry starts it.
        Intent whitelist = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Whitelist";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(whitelist, info);
        start();
        page(activity, 0).findPreference("whitelist").performClick();
        assertEquals(whitelist.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Clicking alternateAmPm clears its feature bit in the edit store. Switching the editor to
     * style 101 removes the entry from the page, and switching back to style 1 brings it back, so
     * the page follows the current style.
     */
    @Test
    public void appearancePageFollowsStyle() {
        start();
        WidgetSettingsPreferenceFragment appearance = page(activity, 2);
        Preference alternate = appearance.findPreference("alternateAmPm");
        alternate.performClick();
        SharedPreferences store = appearance.getEditor().getPreferences();
        // The style's default is on.
        assertEquals(0, store.getLong("features", -1) & ClockWidget.FEATURE_ALTERNATE_AM_PM);
        appearance.getEditor().setStyleId(101).save();
        assertNull(appearance.findPreference("alternateAmPm"));
        appearance.getEditor().setStyleId(1).save();
        assertNotNull(appearance.findPreference("alternateAmPm"));
    }

    /**
     * color0 starts as opaque black. Clicking the colorShown control in its row clears
     * FEATURE_BACKGROUND and disables backgroundOpacity.
     */
    @Test
    public void backgroundPageTogglesBackground() {
        start();
        WidgetSettingsPreferenceFragment background = page(activity, 3);
        ColorPreference color = (ColorPreference) background.findPreference("color0");
        assertEquals(0xff000000, color.getColor());
        assertTrue(background.findPreference("backgroundOpacity").isEnabled());
        background.getListView().findViewById(R.id.colorShown).performClick();
        assertEquals(0, background.getEditor().getPreferences().getLong("features", -1) & ClockWidget.FEATURE_BACKGROUND);
        assertFalse(background.findPreference("backgroundOpacity").isEnabled());
    }

    /**
     * The alignment page shows scale as Normal, and moving its slider to progress 0 stores
     * hAlignment -1. Page 5 lists the colors of elements 3 to 7 and 10, but not color1.
     */
    @Test
    public void alignmentAndAllElementsPagesShowStylePreferences() {
        start();
        WidgetSettingsPreferenceFragment alignment = page(activity, 4);
        assertEquals("Normal", alignment.findPreference("scale").getSummary().toString());
        SeekBar slider = alignment.getListView().findViewById(R.id.slider);
        // Calling the slider's listener with fromUser true acts like a drag to the far left.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
        assertEquals(-1f, alignment.getEditor().getPreferences().getFloat("hAlignment", 0), 0.001f);
        WidgetSettingsPreferenceFragment all = page(activity, 5);
        for (int element : new int[] {3, 4, 5, 6, 7, 10}) {
            assertNotNull(all.findPreference("color" + element));
        }
        assertNull(all.findPreference("color1"));
    }
}
