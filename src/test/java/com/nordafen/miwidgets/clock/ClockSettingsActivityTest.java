/*
 * Robolectric tests of the clock settings activity. With a widget placed through the
 * AppWidgetManager shadow, they check the toolbar icon, the preview, the tab titles and every
 * page. After a pause-to-resume cycle, they check the tab and pager bitmap backgrounds and that
 * tabs and pager stay in step. With no widget id, they check the message screen and that home
 * cancels.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.miwidgets.clock.divided.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsActivityTest {

    /**
     * Returns the id of a new ClockWidget using the widget_clock layout.
     */
    static int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(ClockWidget.class, R.layout.widget_clock);
    }

    /**
     * A null id leaves the extra out, as for a launch with no widget. setup drives the activity
     * through create, start and resume.
     */
    static ClockSettingsActivity start(Integer widgetId) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ClockSettingsActivity.class);
        if (widgetId != null) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return Robolectric.buildActivity(ClockSettingsActivity.class, intent).setup().get();
    }

    static int navigationIcon(Activity activity) {
        // The drawable resource the toolbar's navigation icon was created from, compared with
        // ic_proceed or ic_back.
        return shadowOf(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetShowsPreviewAndEveryPage() {
        int widgetId = placeWidget();
        // styleId 201 is saved before start, so the activity opens with it.
        ClockWidgetPreferences settings = new ClockWidgetPreferences(RuntimeEnvironment.getApplication(), widgetId, "");
        settings.getEditor().putInt("styleId", 201);
        settings.save();

        ClockSettingsActivity activity = start(widgetId);

        assertEquals(R.drawable.ic_proceed, navigationIcon(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previewContainer).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.preferencesTabs);
        // Seventeen tabs; from index 6 on, each title is an element page ending in an asterisk.
        String[] titles = {"MAIN", "STYLE", "APPEARANCE", "BACKGROUND", "ALIGNMENT", "ALL ELEMENTS", "TIME*", "HOURS*",
                "MINUTES*", "AM/PM*", "DATE*", "DAY*", "DAY OF WEEK*", "MONTH*", "YEAR*", "NEXT ALARM*", "DECORATIONS*"};
        assertEquals(titles.length, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.preferences);
        for (int i = 0; i < titles.length; i++) {
            CharSequence title = tabs.getTabAt(i).getText();
            assertEquals(titles[i], title.toString());
            // Element titles must be Spanned: italic at the first character and a superscript over
            // the last.
            boolean element = i >= 6;
            assertEquals(element, title instanceof Spanned);
            if (element) {
                Spanned spanned = (Spanned) title;
                assertEquals(Typeface.ITALIC, spanned.getSpans(0, 1, StyleSpan.class)[0].getStyle());
                assertEquals(1, spanned.getSpans(title.length() - 1, title.length(), SuperscriptSpan.class).length);
            }
            tabs.getTabAt(i).select();
            // Idling the main looper lets the selection reach the pager before getCurrentItem is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // A non-null view means the page's fragment was created and inflated; the title is the
            // failure message.
            assertNotNull(titles[i], ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void returnShowsMainOnceOverTheSnapshotAndTabsAndPagingWork() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockSettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placeWidget());
        ActivityController<ClockSettingsActivity> controller = Robolectric.buildActivity(ClockSettingsActivity.class, intent).setup();
        TabLayout tabs = controller.get().findViewById(R.id.preferencesTabs);
        ViewPager pager = controller.get().findViewById(R.id.preferences);
        List<String> before = titles(tabs);
        // With no style saved, this widget shows 12 tabs, not the 17 of the test above.
        assertEquals(12, before.size());
        // ClockSettingsPagesTest.page is called for index 3 before the lifecycle cycle.
        ClockSettingsPagesTest.page(controller.get(), 3);

        // A full pause, stop, start and resume, with the looper idled after it.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("whitelist", "clockAuto24H", "clockUse24H", "clockOnClick"),
                ClockSettingsPagesTest.keys(ClockSettingsPagesTest.page(controller.get(), 0)));
        // Both views carry bitmap backgrounds, yet each draws the same pixels with the background
        // removed.
        assertTrue(tabs.getBackground() instanceof BitmapDrawable);
        assertTrue(pager.getBackground() instanceof BitmapDrawable);
        Bitmap tabsDrawn = drawn(tabs);
        assertTrue(drawn(pager).sameAs(drawnWithoutBackground(pager)));
        assertTrue(tabsDrawn.sameAs(drawnWithoutBackground(tabs)));
        // The first child of the tab strip; the pixel at its horizontal middle on the bottom row
        // must be pink_100.
        View main = ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals(controller.get().getResources().getColor(R.color.pink_100),
                tabsDrawn.getPixel((main.getLeft() + main.getRight()) / 2, tabs.getHeight() - 1));

        // Titles survive the cycle unchanged, and the selected tab matches the pager.
        assertEquals(before, titles(tabs));
        assertEquals(pager.getCurrentItem(), tabs.getSelectedTabPosition());
        // The sync is checked both ways: a tab selection moves the pager, and a pager move selects
        // the tab.
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    /**
     * The negative scroll translation makes a scrolled view draw its visible part at the bitmap's
     * origin.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The background is put back afterwards, so later drawing sees the view as it was.
     */
    private static Bitmap drawnWithoutBackground(View view) {
        Drawable background = view.getBackground();
        view.setBackground(null);
        Bitmap bitmap = drawn(view);
        view.setBackground(background);
        return bitmap;
    }

    /**
     * Plain strings drop the spans, so title lists compare by text alone.
     */
    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void withoutWidgetShowsMessageAndHomeCancels() {
        // No widget id extra is passed.
        ClockSettingsActivity activity = start(null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noWidgetContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preferencesContainer).getVisibility());
        assertEquals(activity.getString(R.string.noWidget), ((TextView) activity.findViewById(R.id.noWidget)).getText().toString());
        assertEquals(R.drawable.ic_back, navigationIcon(activity));

        // Home must finish the activity with RESULT_CANCELED.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
