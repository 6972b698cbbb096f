package com.nordafen.miwidgets.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.elements.AlarmElement;
import com.nordafen.miwidgets.elements.AmPmElement;
import com.nordafen.miwidgets.elements.ArcElement;
import com.nordafen.miwidgets.elements.MinutesElement;
import com.nordafen.miwidgets.elements.TextElement;
import com.nordafen.miwidgets.elements.WidgetElement;
import com.nordafen.miwidgets.widgets.FeatureFilter;
import com.nordafen.miwidgets.widgets.WidgetLayout;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    /** The element views of each bank, in element order, then the next alarm's icon. */
    private static final int[][] VIEW_IDS = {
            {R.id.time, R.id.date, R.id.hours, R.id.minutes, R.id.day, R.id.dayOfWeek, R.id.month, R.id.year,
                    R.id.nextAlarm, R.id.amPm, R.id.arc, R.id.nextAlarmIcon},
            {R.id.time2, R.id.date2, R.id.hours2, R.id.minutes2, R.id.day2, R.id.dayOfWeek2, R.id.month2, R.id.year2,
                    R.id.nextAlarm2, R.id.amPm2, R.id.arc2, R.id.nextAlarmIcon2}};

    /**
     * The elements of both banks whose bits are set; the arc decorations go with element 11 (26).
     */
    private static WidgetElement[] getElements(long bits) {
        List<WidgetElement> elements = new ArrayList<WidgetElement>();
        for (int bank = 0; bank < 2; bank++) {
            final int[] id = VIEW_IDS[bank];
            final int o = bank * 15;
            WidgetElement[] all = {
                    new TextElement(1 + o, id[0], 0, 40f, ""),
                    new TextElement(2 + o, id[1], 0, 16f, null),
                    new TextElement(3 + o, id[2], 0, 64f, "hh"),
                    new MinutesElement(4 + o, id[3], 64f),
                    new TextElement(5 + o, id[4], id[5], 16f, "d"),
                    new TextElement(6 + o, id[5], id[4], 16f, "EEEE"),
                    new TextElement(7 + o, id[6], 0, 16f, "MMMM"),
                    new TextElement(8 + o, id[7], 0, 16f, "yyyy"),
                    new AlarmElement(9 + o, id[8], id[11], 14f),
                    new AmPmElement(10 + o, id[9], 16f),
                    new ArcElement(11 + o, id[10])};
            for (int i = 0; i < all.length; i++) {
                if ((bits & elementBits(i + 1 + o)) != 0) {
                    elements.add(all[i]);
                }
            }
        }
        return elements.toArray(new WidgetElement[0]);
    }

    private static void addStyle(int id, long elements, long appearance, long visibilityMask, int[] colors) {
        // A style's features are also its defaults, as the settings take them from the style.
        long features = elements | appearance;
        catalog.styles.put(id, new FeatureFilter(features, features, elements, elements, visibilityMask,
                colors, new int[26], TEXT_FORMATS, getElements(elements)));
    }

    public static synchronized StyleCatalog getStyleCatalog(Context context) {
        if (catalog == null) {
            catalog = new StyleCatalog();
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

    /**
     * Renders one widget with its own settings and shows the result on the home screen.
     */
    public static void updateWidget(Context context, final int widgetId) {
        // Not an activity: its inflater makes AppCompat views, which refuse RemoteViews' methods.
        context = context.getApplicationContext();
        final ClockWidgetPreferences settings = new ClockWidgetPreferences(context, widgetId, "");
        WidgetLayout layout = new WidgetLayout(context, R.layout.widget_clock);
        // The launcher applies each update onto the view it keeps: every element view is hidden
        // here, and the style's own elements show theirs.
        for (int[] bank : VIEW_IDS) {
            for (int viewId : bank) {
                layout.remoteViews.setViewVisibility(viewId, View.GONE);
            }
        }
        new WidgetRenderer() {}.render(context, settings.getStyleInfo(), settings, layout,
                false, false, false, null, new WidgetRenderer.RenderCallback() {
                    @Override
                    public void onRendered(Context context, WidgetLayout view, RemoteViews output) {
                        RemoteViews views = output != null ? output : view.remoteViews;
                        if (settings.isOnClick()) {
                            views.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, 0,
                                    new Intent(AlarmClock.ACTION_SHOW_ALARMS), PendingIntent.FLAG_IMMUTABLE));
                        }
                        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
                    }
                });
        // Again when the minute changes.
        final long now = System.currentTimeMillis();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                now - now % DateUtils.MINUTE_IN_MILLIS + DateUtils.MINUTE_IN_MILLIS, getUpdateIntent(context));
    }

    /**
     * The broadcast that updates every placed widget.
     */
    private static PendingIntent getUpdateIntent(Context context) {
        Intent intent = new Intent(context, ClockWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            updateWidget(context, widgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getUpdateIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            onUpdate(context, AppWidgetManager.getInstance(context), getWidgetIds(context));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        ClockWidgetPreferences settings = new ClockWidgetPreferences(context, widgetId, "");
        settings.setSizeLimits(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        settings.save();
        updateWidget(context, widgetId);
    }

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
