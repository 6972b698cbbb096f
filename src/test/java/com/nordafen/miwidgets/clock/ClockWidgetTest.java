/*
 * Robolectric tests of how ClockWidget draws and schedules itself at a fixed moment in UTC.
 * placeWidget places a fresh widget before each test and opens its ClockWidgetPreferences. Tests
 * edit through that editor, then call update, which saves and sends an ACTION_APPWIDGET_UPDATE
 * broadcast so the drawn view can be read back from the shadow AppWidgetManager. The checks cover
 * the time and date text, the next-minute alarm and tap action, and the effect of colors, flags,
 * alignment, fonts, overlap and 24-hour settings. They also compare new, upgraded and switched
 * widgets, large bitmaps and small sizes, and the style catalog's coverage of every element.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nordafen.fonts.FontManager;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.FeatureFilter;
import com.nordafen.miwidgets.widgets.WidgetBitmapContentProvider;
import com.nordafen.miwidgets.widgets.WidgetLayout;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.TimeZone;

// Instrumented, the app's System.currentTimeMillis follows SystemClock.setCurrentTimeMillis.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nordafen.miwidgets")
public class ClockWidgetTest {
    /**
     * TIME is a whole minute (1773522420000 / 60000 = 29558707 exactly), so the next update falls
     * exactly 60000 ms later.
     */
    private static final long TIME = 1773522420000L; // Saturday 14 March 2026, 21:07 UTC
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before placeWidget changes the default, so
     * restoreTimeZone can put it back for later tests.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private int widgetId;
    private ClockWidgetPreferences settings;

    @Before
    public void placeWidget() {
        // UTC makes the shown time independent of the machine's zone, giving hours 9 PM for TIME.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(TIME);
        widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(ClockWidget.class, R.layout.widget_clock);
        settings = new ClockWidgetPreferences(context, widgetId, "");
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    private View update() {
        // Saving first writes the editor's changes to the store, so the update that follows draws
        // them.
        settings.save();
        new ClockWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
    }

    private static TextView text(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * At TIME in style 1 the view shows the following. Hours appear without a leading zero and
     * minutes are padded. There is a one-letter am/pm marker and a separate day, weekday and
     * month, and the combined time view is hidden. Minutes use color 4, and the frame is
     * half-transparent black. The next update is a minute later, and a tap on root opens the alarm
     * list.
     */
    @Test
    public void updateShowsTheTimeInTheStyle() {
        View view = update();
        FeatureFilter style = settings.getStyleInfo();
        assertEquals(style, ClockWidget.getStyleCatalog(context).getStyles().get(1));
        assertEquals("9", text(view, R.id.hours).getText().toString());
        assertEquals("07", text(view, R.id.minutes).getText().toString());
        assertEquals("P", text(view, R.id.amPm).getText().toString());
        // The three date views are joined here only to compare them in one assertion.
        assertEquals("14 Saturday March", text(view, R.id.dayOfWeek).getText() + " " + text(view, R.id.day).getText() + " " + text(view, R.id.month).getText());
        assertEquals(View.GONE, view.findViewById(R.id.time).getVisibility());
        assertEquals(style.colors[4], text(view, R.id.minutes).getCurrentTextColor());
        assertEquals(0x80000000, ((ColorDrawable) view.findViewById(R.id.frame).getBackground()).getColor());

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(TIME + 60000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        view.findViewById(R.id.root).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * Clearing element 7's bits from the default flags hides the month view. Alignment -1 on both
     * axes gives left and top gravity. Setting a font file for hours and a family for minutes
     * makes the update a single asImage view.
     */
    @Test
    public void changedSettingsShowInTheNextUpdate() throws Exception {
        settings.getEditor().putInt("color3", 0xffff0000).putLong("flags", settings.getStyleInfo().defaultFlags & ~ClockWidget.elementBits(7))
                .putFloat("hAlignment", -1f).putFloat("vAlignment", -1f);
        View view = update();
        assertEquals(0xffff0000, text(view, R.id.hours).getCurrentTextColor());
        assertEquals(View.GONE, view.findViewById(R.id.month).getVisibility());
        assertEquals(Gravity.LEFT | Gravity.TOP, ((LinearLayout) view.findViewById(R.id.root)).getGravity());

        // A font file, then a system family: the widget is drawn as one image.
        String fontFile = File.createTempFile("font", ".ttf").getPath();
        settings.getEditor().putString("font3", fontFile).putString("font4", "serif");
        view = update();
        assertNotNull(view.findViewById(R.id.asImage));
        assertNull(view.findViewById(R.id.hours));
        // The layout is rendered again through WidgetRenderer with a callback that keeps the
        // WidgetLayout, so the typefaces set on each text view can be read before the view is
        // turned into an image.
        final WidgetLayout[] rendered = new WidgetLayout[1];
        new WidgetRenderer() {}.render(context, settings.getStyleInfo(), settings, new WidgetLayout(context, R.layout.widget_clock),
                false, true, false, null, new WidgetRenderer.RenderCallback() {
                    @Override
                    public void onRendered(Context context, WidgetLayout layout, RemoteViews output) {
                        rendered[0] = layout;
                    }
                });
        // Hours use the typeface FontManager holds for the font file, and minutes use the serif
        // family.
        assertEquals(FontManager.getTypefaces().get(fontFile), text(rendered[0].getView(), R.id.hours).getTypeface());
        assertEquals(2, FontManager.FontInfo.find(fontFile).type);
        assertEquals("serif", shadowOf(text(rendered[0].getView(), R.id.minutes).getTypeface()).getFontDescription().getFamilyName());
    }

    /**
     * A fresh style 1 widget gives the reference am/pm and weekday text. A second widget, seeded
     * with a legacy black store, opens upgraded and must show the same text. Saving style 101 and
     * then setting style 1 again before update must also draw as the fresh widget does.
     */
    @Test
    public void newUpgradedAndSwitchedWidgetsDrawTheStyleAlike() {
        View view = update();
        String[] fresh = {text(view, R.id.amPm).getText().toString(), text(view, R.id.dayOfWeek).getText().toString()};
        // A legacy "black" widget opens upgraded to style 1, its features stored.
        widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(ClockWidget.class, R.layout.widget_clock);
        // The legacy store is written before ClockWidgetPreferences is built, so building it runs
        // the upgrade.
        context.getSharedPreferences("" + widgetId, Context.MODE_PRIVATE).edit().putString("style", "black").commit();
        settings = new ClockWidgetPreferences(context, widgetId, "");
        view = update();
        assertEquals(fresh[0], text(view, R.id.amPm).getText().toString());
        assertEquals(fresh[1], text(view, R.id.dayOfWeek).getText().toString());

        settings.setStyleId(101).save();
        // update saves this change, so the widget goes from a saved 101 back to 1.
        settings.setStyleId(1);
        view = update();
        assertEquals(fresh[0], text(view, R.id.amPm).getText().toString());
        assertEquals(fresh[1], text(view, R.id.dayOfWeek).getText().toString());
    }

    /**
     * Style 1 by default pads minutes by -16 left and 48 top. Turning off alternate am/pm, swapped
     * day fields and vertical overlap, and setting horizontalOverlap to 0.5, gives PM, Saturday
     * and 14 with padding -32 and 64. Auto 24-hour off with 24-hour on then shows 21 and hides
     * am/pm.
     */
    @Test
    public void appearanceOptionsChangeTheDrawing() {
        View view = update();
        assertEquals(-16, view.findViewById(R.id.minutes).getPaddingLeft());
        assertEquals(48, view.findViewById(R.id.minutes).getPaddingTop());

        FeatureFilter style = settings.getStyleInfo();
        settings.getEditor().putLong("features", style.defaultFeatures & ~(ClockWidget.FEATURE_ALTERNATE_AM_PM
                | ClockWidget.FEATURE_SWAP_DAY_AND_DAY_OF_WEEK | ClockWidget.FEATURE_VERTICAL_OVERLAP))
                .putFloat("horizontalOverlap", 0.5f);
        view = update();
        assertEquals("PM", text(view, R.id.amPm).getText().toString());
        assertEquals("Saturday", text(view, R.id.dayOfWeek).getText().toString());
        assertEquals("14", text(view, R.id.day).getText().toString());
        assertEquals(-32, view.findViewById(R.id.minutes).getPaddingLeft());
        assertEquals(64, view.findViewById(R.id.minutes).getPaddingTop());

        settings.getEditor().putBoolean("clockAuto24H", false).putBoolean("clockUse24H", true);
        view = update();
        assertEquals("21", text(view, R.id.hours).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.amPm).getVisibility());
    }

    /**
     * Style 101 shows the next alarm clock, set three minutes after TIME and so shown as 09:10 PM,
     * with its icon. At default scale the arc bitmap is set directly; scaled by 4 it is passed as
     * a readable provider URI. A 20 dp wide size makes the whole widget one image.
     */
    @Test
    public void largeBitmapsGoThroughTheProviderAndSmallLimitsGiveOneImage() throws Exception {
        // The bitmap provider is registered under its authority so that URIs it hands out can be
        // opened below.
        Robolectric.setupContentProvider(WidgetBitmapContentProvider.class, WidgetBitmapContentProvider.DEFAULT_URI.getAuthority());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(TIME + 180000, null),
                PendingIntent.getBroadcast(context, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        settings.getEditor().putInt("styleId", 101);
        View view = update();
        assertEquals("09:10 PM", text(view, R.id.nextAlarm).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.nextAlarmIcon).getVisibility());
        // A null mUri means the arc bitmap was placed in the RemoteViews itself rather than behind
        // a URI.
        assertNull(ReflectionHelpers.getField(view.findViewById(R.id.arc), "mUri"));
        assertNotNull(((android.widget.ImageView) view.findViewById(R.id.arc)).getDrawable());

        // Both scale and scale11 are raised to 4, which makes the arc bitmap large enough to be
        // served through the provider.
        settings.getEditor().putFloat("scale", 4f).putFloat("scale11", 4f);
        Uri uri = ReflectionHelpers.getField(update().findViewById(R.id.arc), "mUri");
        assertTrue(context.getContentResolver().openInputStream(uri).read() >= 0);

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 20);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 20);
        // The scale keys are removed again, so only the 20 dp width from the options can be what
        // forces the single image.
        settings.getEditor().remove("scale").remove("scale11");
        settings.save();
        // The options are delivered through ACTION_APPWIDGET_OPTIONS_CHANGED rather than an
        // update, so the widget reacts to a size change.
        new ClockWidget().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        assertNotNull(view.findViewById(R.id.asImage));
        assertNull(view.findViewById(R.id.arc));
    }

    /**
     * Styles 1 and 2 exist. The first and last style ids fall in different hundreds, for example 1
     * / 100 = 0 against 201 / 100 = 2. Every style has 30 colors and 26 text styles and formats.
     * Each listed element n is used by at least one style.
     */
    @Test
    public void catalogHasEveryElementPage() {
        ClockWidget.StyleCatalog catalog = ClockWidget.getStyleCatalog(context);
        assertNotNull(catalog.getStyles().get(1));
        assertNotNull(catalog.getStyles().get(2));
        int[] ids = catalog.getStyleIds();
        assertTrue(ids[0] / 100 != ids[ids.length - 1] / 100);
        for (int n : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26}) {
            boolean found = false;
            for (FeatureFilter style : catalog.getStyles().values()) {
                // found collects, with OR, whether any style has element n's bits, while the size
                // checks run for every style on each pass.
                found |= style.hasFeature(ClockWidget.elementBits(n));
                assertEquals(30, style.colors.length);
                assertEquals(26, style.textStyles.length);
                assertEquals(26, style.textFormats.length);
            }
            assertTrue("element " + n, found);
        }
    }
}
