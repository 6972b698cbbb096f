/*
 * Robolectric tests of the live preview on the clock settings screen and of the style tab's grid.
 * The preview in previewContainer shows the edited clock, follows edits, is removed while the
 * activity is stopped and rendered again on start, and cycles its background. The grid shows one
 * item per catalog style, each with that style's defaults, and applies a tapped style, asking
 * first when needed. start places a widget and keeps the ActivityController so tests can drive the
 * lifecycle; the small helpers read tabs, fragments and colors for the checks.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.common.Dimensions;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;
import com.nordafen.miwidgets.widgets.WidgetStyleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetPreviewTest {
    /**
     * Kept from start so tests can pause, stop and restart the same activity.
     */
    private ActivityController<ClockSettingsActivity> controller;

    private ClockSettingsActivity start() {
        int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(ClockWidget.class, R.layout.widget_clock);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockSettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        controller = Robolectric.buildActivity(ClockSettingsActivity.class, intent).setup();
        return controller.get();
    }

    private static WidgetSettingsFragment settings(ClockSettingsActivity activity) {
        // The settings fragment is taken as the first fragment in the activity's manager.
        return (WidgetSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static int color(View view) {
        // The preview's background is expected to be a plain ColorDrawable; any other drawable
        // makes this cast fail.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static List<String> tabs(ClockSettingsActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.preferencesTabs);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /**
     * Reads the hours text color from any view holding R.id.hours, whether the preview or a grid
     * item.
     */
    private static int hoursColor(View preview) {
        return ((TextView) preview.findViewById(R.id.hours)).getCurrentTextColor();
    }

    /**
     * At first the hours in the preview show color 3 of the current style. A color set on the
     * HOURS page's color3 preference recolors the preview at once. The rendered view is scaled to
     * the settings screen's height.
     */
    @Test
    public void previewShowsTheEditedClockAndFollowsItsChanges() {
        ClockSettingsActivity activity = start();
        ViewGroup preview = activity.findViewById(R.id.previewContainer);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.hours).getVisibility());
        assertEquals(settings(activity).getWidgetEditor().getStyleInfo().colors[3], hoursColor(preview));
        // A color picked on the hours page.
        ((TabLayout) activity.findViewById(R.id.preferencesTabs)).getTabAt(tabs(activity).indexOf("HOURS")).select();
        // The HOURS tab is found by title because the tab set changes with the style, as
        // styleGridAppliesTheTappedStyle shows.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : settings(activity).getChildFragmentManager().getFragments()) {
            // Only the element 3 page holds color3, so the loop picks that fragment among the
            // attached pages.
            if (f instanceof ElementsFragment.Element3Fragment) {
                ((ColorPreference) ((ElementsFragment) f).findPreference("color3")).setColor(0xffff0000);
            }
        }
        assertEquals(0xffff0000, hoursColor(preview));
        // Scaled down to the settings screen's 52 dp.
        View shown = preview.getChildAt(0);
        // The check allows 1 px of error on measured height times scaleY. For example, a measured
        // height of 104 px at scale 0.5 gives 52 px where 52 dp is 52 px.
        assertEquals(Dimensions.dpToPx(52), shown.getMeasuredHeight() * shown.getScaleY(), 1f);
    }

    /**
     * Stopping removes the preview view, and an edit made while stopped does not bring it back.
     * After start and resume there is exactly one preview again, and it already shows the edit.
     */
    @Test
    public void stoppedPreviewIsTakenAwayAndRendersAgainOnStart() {
        ClockSettingsActivity activity = start();
        ViewGroup preview = activity.findViewById(R.id.previewContainer);
        controller.pause().stop();
        assertEquals(0, preview.getChildCount());
        settings(activity).getWidgetEditor().getPreferences().edit().putInt("color3", 0xffff0000).apply();
        assertEquals(0, preview.getChildCount());
        controller.start().resume();
        assertEquals(1, preview.getChildCount());
        assertEquals(0xffff0000, hoursColor(preview));
    }

    /**
     * Each click on the background item moves to the next entry of WidgetPreview.BACKGROUNDS, and
     * two clicks return to the first.
     */
    @Test
    public void backgroundMenuItemCyclesThePreviewBackground() {
        ClockSettingsActivity activity = start();
        View preview = activity.findViewById(R.id.previewContainer);
        assertEquals(WidgetPreview.BACKGROUNDS[0], color(preview));
        shadowOf(activity).clickMenuItem(R.id.background);
        assertEquals(WidgetPreview.BACKGROUNDS[1], color(preview));
        shadowOf(activity).clickMenuItem(R.id.background);
        assertEquals(WidgetPreview.BACKGROUNDS[0], color(preview));
    }

    /**
     * Taps a grid item that asks for confirmation, then presses the given button on the dialog
     * fragment it opens under page. Idling before lets the dialog appear, and idling after lets
     * the answer be applied.
     */
    private static void tapAndAnswer(Fragment page, View item, int button) {
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) page.getChildFragmentManager().getFragments().get(0)).getDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tapping style 2 applies it at once and keeps the HOURS tab. Tapping style 101 asks first:
     * the negative button keeps style 2, while the positive one sets 101, clears color3 and
     * replaces the HOURS tab with YEAR.
     */
    @Test
    public void styleGridAppliesTheTappedStyle() {
        ClockSettingsActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.preferencesTabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        WidgetStyleFragment page = null;
        for (Fragment f : settings(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof WidgetStyleFragment) page = (WidgetStyleFragment) f;
        }
        RecyclerView grid = page.getView().findViewById(R.id.widgets);
        int[] ids = ClockWidget.getStyleCatalog(activity).getStyleIds();
        // The grid shows all catalog styles at once, one child per style id.
        assertEquals(ids.length, grid.getChildCount());
        SharedPreferences edit = settings(activity).getWidgetEditor().getPreferences();
        // With default 1, an editor that holds no styleId yet also passes, since a fresh widget
        // starts on style 1.
        assertEquals(1, edit.getInt("styleId", 1));
        for (int i = 0; i < ids.length; i++) {
            // Each grid item holds exactly one rendered clock.
            assertEquals(1, ((ViewGroup) grid.getChildAt(i)).getChildCount());
        }
        // Each item shows its style's defaults, not the edits.
        edit.edit().putInt("color3", 0xffff0000).apply();
        // Item 0 still shows style 1's default hours color after color3 is edited.
        assertEquals(ClockWidget.getStyleCatalog(activity).getStyles().get(1).colors[3], hoursColor(grid.getChildAt(0)));
        grid.getChildAt(1).performClick();
        assertEquals(2, edit.getInt("styleId", 0));
        assertTrue(tabs(activity).contains("HOURS"));

        tapAndAnswer(page, grid.getChildAt(2), Dialog.BUTTON_NEGATIVE);
        assertEquals(2, edit.getInt("styleId", 0));
        tapAndAnswer(page, grid.getChildAt(2), Dialog.BUTTON_POSITIVE);
        assertEquals(101, edit.getInt("styleId", 0));
        // Confirming the switch also removes the color3 edit made above.
        assertFalse(edit.contains("color3"));
        assertFalse(tabs(activity).contains("HOURS"));
        assertTrue(tabs(activity).contains("YEAR"));
    }
}
