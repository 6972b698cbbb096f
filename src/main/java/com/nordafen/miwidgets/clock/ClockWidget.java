package com.nordafen.miwidgets.clock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.nordafen.miwidgets.elements.WidgetElement;
import com.nordafen.miwidgets.widgets.FeatureFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The clock widget provider.
 */
public class ClockWidget extends AppWidgetProvider {

    /**
     * The clock styles by id. Ids that share their hundreds are variants of one layout.
     */
    public static class StyleCatalog {
        private final Map<Integer, FeatureFilter> styles = new LinkedHashMap<Integer, FeatureFilter>();

        public Map<Integer, FeatureFilter> getStyles() {
            return styles;
        }

        public int[] getStyleIds() {
            int[] ids = new int[styles.size()];
            int i = 0;
            for (int id : styles.keySet()) {
                ids[i++] = id;
            }
            return ids;
        }
    }

    /** Feature bits of the settings beside the element bits. */
    public static final long FEATURE_BACKGROUND = 4L;
    public static final long FEATURE_BARREL = 1L << 28;
    public static final long FEATURE_HORIZONTAL_OVERLAP = 1L << 29;
    public static final long FEATURE_VERTICAL_OVERLAP = 1L << 30;
    public static final long FEATURE_ALTERNATE_AM_PM = 1L << 32;
    public static final long FEATURE_SWAP_DAY_AND_DAY_OF_WEEK = 1L << 38;

    /** The default text format of each element index. */
    private static final String[] TEXT_FORMATS = {"", "", "", "hh", "mm", "d", "EEEE", "MMMM", "yyyy", "", "a",
            "", "", "", "", "", "", "", "hh", "mm", "d", "EEE", "MMM", "yyyy", "", "a"};

    private static StyleCatalog catalog;

    /**
     * The feature and flag bits of elements: element n of the first bank has 1L << (n - 1), its
     * partner n + 15 has 1L << (n + 13).
     */
    public static long elementBits(int... elementNos) {
        long bits = 0;
        for (int n : elementNos) {
            bits |= n <= 15 ? 1L << (n - 1) : 1L << (n - 2);
        }
        return bits;
    }

    /**
     * Colors by index: 0 the background, the elements' text, the arcs in the accent with a faint
     * full circle.
     */
    private static int[] palette(int background, int text, int accent) {
        int[] colors = new int[30];
        for (int i = 1; i < 30; i++) {
            colors[i] = text;
        }
        colors[0] = background;
        colors[15] = background;
        for (int bank = 0; bank <= 15; bank += 15) {
            colors[11 + bank] = accent;
            colors[12 + bank] = (text & 0x00ffffff) | 0x40000000;
            colors[13 + bank] = accent;
        }
        return colors;
    }

    private static void addStyle(int id, long elements, long appearance, long visibilityMask, int[] colors) {
        long features = elements | appearance;
        // Alternate AM/PM and the swapped day start off; everything else the style has is on.
        long defaultFeatures = features & ~(FEATURE_ALTERNATE_AM_PM | FEATURE_SWAP_DAY_AND_DAY_OF_WEEK);
        catalog.styles.put(id, new FeatureFilter(features, defaultFeatures, elements, elements, visibilityMask,
                colors, new int[26], TEXT_FORMATS, new WidgetElement[0]));
    }

    public static synchronized StyleCatalog getStyleCatalog(Context context) {
        if (catalog == null) {
            catalog = new StyleCatalog();
            // TODO issue 3: the elements of each style
            long divided = elementBits(3, 4, 10, 5, 6, 7);
            long overlap = FEATURE_HORIZONTAL_OVERLAP | FEATURE_VERTICAL_OVERLAP;
            addStyle(1, divided, overlap | FEATURE_ALTERNATE_AM_PM | FEATURE_SWAP_DAY_AND_DAY_OF_WEEK,
                    elementBits(10, 5, 6, 7), palette(0xff000000, 0xffffffff, 0xff03a9f4));
            addStyle(2, divided, overlap, elementBits(10, 5, 6, 7), palette(0xffffffff, 0xff000000, 0xff009688));
            addStyle(101, elementBits(1, 2, 8, 9, 11, 12, 13, 14), FEATURE_BARREL, elementBits(2, 8, 9, 11),
                    palette(0xff263238, 0xffeceff1, 0xffffa726));
            addStyle(201, elementBits(16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29),
                    overlap | FEATURE_ALTERNATE_AM_PM | FEATURE_SWAP_DAY_AND_DAY_OF_WEEK,
                    elementBits(17, 20, 21, 22, 23, 24, 25, 26), palette(0xff1a237e, 0xffffffff, 0xfff48fb1));
        }
        return catalog;
    }

    public static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ClockWidget.class));
    }

    public static void updateWidget(Context context, int widgetId) { throw new UnsupportedOperationException("TODO"); }

    /**
     * The screen listing the apps that battery optimisation leaves alone, or null where the
     * device has none.
     */
    public static Intent getWhitelistIntent(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /** The bits that version 1 stored: one bank of elements, 1L to 8192L. */
    private static final long VERSION_1_BITS = 0x3fffL;

    /**
     * Version 1 kept the first bank's bits in an int; -1 stands for none stored. Bits beyond
     * version 1 take the style's value.
     */
    public static long upgradeFeatures(long features, long flags, long styleFeatures) {
        return features == -1 ? styleFeatures : (features & VERSION_1_BITS) | (styleFeatures & ~VERSION_1_BITS);
    }

    public static long upgradeFlags(long features, long flags, long styleFlags) {
        return flags == -1 ? styleFlags : (flags & VERSION_1_BITS) | (styleFlags & ~VERSION_1_BITS);
    }

    /** Version 1 had one bank: its indexes stand in the first bank. */
    public static int upgradeColorIndex(int index) {
        return index;
    }

    public static int upgradeFontIndex(int index) {
        return index;
    }

    /** Version 1's one text style applies to every element. */
    public static int upgradeTextStyle(int textFlags, int elementNo) {
        return textFlags;
    }
}
