/*
 * Robolectric tests of how ClockWidgetPreferences opens a widget's stored settings. A legacy store
 * named by the bare widget id and a version 1 store are upgraded to version 2, and a store that
 * fails to upgrade is cleared. Building ClockWidgetPreferences, directly or by starting the
 * settings activity, runs the upgrade, and store opens the current store, named by the type key
 * followed by the widget id.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.FeatureFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences store(int widgetId) {
        return context.getSharedPreferences(ClockWidgetPreferences.getTypeKey() + widgetId, Context.MODE_PRIVATE);
    }

    /**
     * The legacy black style becomes style 1. clock_on_click becomes clockOnClick, and the ampm
     * value lands in clockUse24H with clockAuto24H on. Features and flags are the style's own with
     * the masked bits cleared. The legacy store is emptied and the new one is marked configured at
     * version 2.
     */
    @Test
    public void legacyStoreOpensUpgraded() {
        int widgetId = ClockSettingsActivityTest.placeWidget();
        SharedPreferences legacy = context.getSharedPreferences("" + widgetId, Context.MODE_PRIVATE);
        legacy.edit().putString("style", "black").putBoolean("clock_on_click", false).putBoolean("ampm", false).commit();

        ClockSettingsActivityTest.start(widgetId);

        SharedPreferences upgraded = store(widgetId);
        FeatureFilter black = ClockWidget.getStyleCatalog(context).getStyles().get(1);
        assertEquals(1, upgraded.getInt("styleId", 0));
        assertFalse(upgraded.getBoolean("clockOnClick", true));
        assertTrue(upgraded.getBoolean("clockAuto24H", false));
        assertFalse(upgraded.getBoolean("clockUse24H", true));
        assertEquals(black.features & ~7L, upgraded.getLong("features", 0));
        assertEquals(black.flags & ~0x100L, upgraded.getLong("flags", 0));
        assertEquals(2, upgraded.getInt("version", 0));
        assertTrue(upgraded.getBoolean("isConfigured", false));
        assertTrue(legacy.getAll().isEmpty());
    }

    /**
     * Version 1 kept features and flags as ints. The upgrade keeps their low 14 bits (0x3fff) and
     * adds style 2's higher bits, so the result is 0x3fff plus whatever style 2 sets above bit 13.
     */
    @Test
    public void versionOneStoreIsUpgraded() {
        store(7).edit().putBoolean("isConfigured", true).putInt("styleId", 2).putInt("features", 0x3fff).putInt("flags", 5)
                .putInt("color3", R.color.purple_400).putInt("color4", 12345).putString("font2", "serif")
                .putInt("textFlags", 3).putFloat("barrelFactor", 0.2f).commit();

        new ClockWidgetPreferences(context, 7, "");

        SharedPreferences upgraded = store(7);
        long styleFeatures = ClockWidget.getStyleCatalog(context).getStyles().get(2).features;
        assertEquals(0x3fffL | (styleFeatures & ~0x3fffL), upgraded.getLong("features", 0));
        assertEquals(5L | (ClockWidget.getStyleCatalog(context).getStyles().get(2).flags & ~0x3fffL), upgraded.getLong("flags", 0));
        // Besides the bits, the upgrade does the following. color3, stored as a resource id, comes
        // out as red_100's color, and color4 is dropped. textFlags 3 is copied into textStyle1 to
        // textStyle10 and then removed. barrelFactor 0.2 becomes 0.135, and font2 is kept.
        assertEquals(context.getResources().getColor(R.color.red_100), upgraded.getInt("color3", 0));
        assertFalse(upgraded.contains("color4"));
        assertEquals("serif", upgraded.getString("font2", null));
        for (int i = 1; i <= 10; i++) {
            assertEquals(3, upgraded.getInt("textStyle" + i, 0));
        }
        assertFalse(upgraded.contains("textFlags"));
        assertEquals(0.135f, upgraded.getFloat("barrelFactor", 0), 1e-6f);
        assertEquals(2, upgraded.getInt("version", 0));
    }

    /**
     * A features value of the wrong type makes the upgrade fail, and every key is then removed
     * rather than leaving a partly upgraded store.
     */
    @Test
    public void storeThatCannotBeUpgradedIsCleared() {
        store(8).edit().putBoolean("isConfigured", true).putString("features", "broken").commit();

        new ClockWidgetPreferences(context, 8, "");

        assertTrue(store(8).getAll().isEmpty());
    }
}
