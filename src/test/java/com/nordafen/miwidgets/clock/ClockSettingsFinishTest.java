/*
 * Robolectric tests of how the clock settings screen ends and what it keeps. Pressing Up saves the
 * edits into the placed widget and finishes with RESULT_OK and the widget id. Unpaid edits to
 * color3 or font4 open a dialog instead, while paid ones are saved directly. Reset asks first,
 * unsaved edits survive recreation, and the tour shows its targets one by one and only once. Most
 * tests place a widget and start the activity through ClockSettingsActivityTest, write edits
 * straight into the settings fragment's editor store, then click menu items or dialog buttons and
 * idle the main looper before asserting, so that queued work has run.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;
import com.nordafen.miwidgets.widgets.WidgetStyleFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsFinishTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Puts the paid state back to unpaid after every test, so setPaidForTest(true) in
     * paidCustomisationIsKeptOncePaid cannot change what the next test sees.
     */
    @After
    public void unpaid() {
        PurchaseHelper.setPaidForTest(false);
    }

    /**
     * Returns the working store of the editor held by the WidgetSettingsFragment in R.id.content.
     * Tests write here as the screen's controls would, and a successful save is expected to leave
     * this store empty.
     */
    private static SharedPreferences edits(ClockSettingsActivity activity) {
        return ((WidgetSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content))
                .getWidgetEditor().getPreferences();
    }

    /**
     * Asserting that the dialog is showing makes a test fail at this point if Up saved and
     * finished without asking, which is what happens when no paid edit is pending.
     */
    private static AlertDialog homeOpensDialog(ClockSettingsActivity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Free edits alone are saved by Up at once. The edited values reach both the widget's drawing
     * and its own store, which is marked configured and version 2. The activity then finishes with
     * the result a widget configure activity returns.
     */
    @Test
    public void homeSavesUnpaidEditsIntoTheWidget() {
        int widgetId = ClockSettingsActivityTest.placeWidget();
        ClockSettingsActivity activity = ClockSettingsActivityTest.start(widgetId);
        edits(activity).edit().putBoolean("clockOnClick", false).putFloat("hAlignment", -1f).commit();

        shadowOf(activity).clickMenuItem(android.R.id.home);

        View root = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.root);
        // The mask keeps only the horizontal part of the root's gravity, so whatever vertical
        // gravity it also carries does not affect the check; hAlignment -1 should give LEFT.
        assertEquals(Gravity.LEFT, ((LinearLayout) root).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        SharedPreferences saved = new ClockWidgetPreferences(context, widgetId, "").getPreferences();
        assertFalse(saved.getBoolean("clockOnClick", true));
        assertTrue(saved.getBoolean("isConfigured", false));
        assertEquals(2, saved.getInt("version", 0));
        // An empty edit store shows the edits were moved into the widget's own preferences rather
        // than left pending.
        assertTrue(edits(activity).getAll().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
    }

    /**
     * Style 101 is stored before the screen opens. Pausing pushes that style to the widget. The
     * style is then changed through the style tab's grid and confirmed in a dialog, and Up saves
     * it. The result is style 201 on the second set of views and a minute alarm scheduled by the
     * save.
     */
    @Test
    public void arcStylesPauseAndSaveAndTheConfiguredWidgetTicks() {
        int widgetId = ClockSettingsActivityTest.placeWidget();
        ClockWidgetPreferences stored = new ClockWidgetPreferences(context, widgetId, "");
        stored.setStyleId(101).save();
        org.robolectric.android.controller.ActivityController<ClockSettingsActivity> controller =
                org.robolectric.Robolectric.buildActivity(ClockSettingsActivity.class,
                        new android.content.Intent(context, ClockSettingsActivity.class).putExtra("appWidgetId", widgetId)).setup();
        ClockSettingsActivity activity = controller.get();

        // After the pause the widget shows the arc and hides the plain hours text, so the stored
        // arc style was drawn while the screen was still open.
        controller.pause();
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.arc).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.hours).getVisibility());
        // Resumed again so the tab, grid and dialog below act on a running activity.
        controller.resume();

        // As after a placement through the configure activity alone: no update is scheduled.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the alarm set so far means the next alarm read at the end can only come from
        // the save on Up.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        ((TabLayout) activity.findViewById(R.id.preferencesTabs)).getTabAt(1).select();
        // Tab 1 is the style page; idling lets the pager attach its fragment before the child
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        Fragment stylePage = null;
        // The style page is a child of the settings fragment and is found by type rather than by
        // index.
        for (Fragment f : settings.getChildFragmentManager().getFragments()) {
            if (f instanceof WidgetStyleFragment) stylePage = f;
        }
        ((RecyclerView) stylePage.getView().findViewById(R.id.widgets)).getChildAt(3).performClick();
        // Tapping grid item 3 opens a confirmation dialog fragment under the style page; idling
        // shows it before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) stylePage.getChildFragmentManager().getFragments().get(0)).getDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Grid item 3 carries style 201.
        assertEquals(201, new ClockWidgetPreferences(context, widgetId, "").getStyleId());
        widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        // Style 201 uses the second set of views, with ids ending in 2. The views of the first
        // set, including style 101's arc, are all hidden.
        for (int id : new int[] {R.id.hours2, R.id.minutes2, R.id.time2, R.id.date2, R.id.arc2}) {
            assertEquals(View.VISIBLE, widget.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.hours, R.id.minutes, R.id.amPm, R.id.dayOfWeek, R.id.day, R.id.month, R.id.time, R.id.arc}) {
            assertEquals(View.GONE, widget.findViewById(id).getVisibility());
        }
        // The next update lands on a whole minute within the coming minute: for example, at
        // 21:07:30 it is 21:08:00, 30 s later.
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertEquals(0, next % 60000);
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 60000);
    }

    /**
     * Each homeOpensDialog call clicks Up again, so the same question is asked three times in
     * turn, and the edit store keeps color3 and font4 until the last answer.
     */
    @Test
    public void paidCustomisationAsksForPro() {
        int widgetId = ClockSettingsActivityTest.placeWidget();
        ClockSettingsActivity activity = ClockSettingsActivityTest.start(widgetId);
        edits(activity).edit().putInt("color3", 0xff00ff00).putString("font4", "serif").commit();

        // Purchase: the stand-in answers not purchased, the screen stays.
        homeOpensDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the purchase attempt report back on the main looper before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.purchaseFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Dismissing leaves the screen open with the customisation.
        homeOpensDialog(activity).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("serif", edits(activity).getString("font4", null));

        // Proceed drops the customisations and saves.
        homeOpensDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences saved = new ClockWidgetPreferences(context, widgetId, "").getPreferences();
        // Only the two paid keys are dropped; the rest is saved and the widget is marked
        // configured.
        assertFalse(saved.contains("color3"));
        assertFalse(saved.contains("font4"));
        assertTrue(saved.getBoolean("isConfigured", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * With paid set, Up saves color3 without any dialog, so the single click both stores the value
     * and finishes with RESULT_OK.
     */
    @Test
    public void paidCustomisationIsKeptOncePaid() {
        PurchaseHelper.setPaidForTest(true);
        int widgetId = ClockSettingsActivityTest.placeWidget();
        ClockSettingsActivity activity = ClockSettingsActivityTest.start(widgetId);
        edits(activity).edit().putInt("color3", 0xff00ff00).commit();

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(0xff00ff00, new ClockWidgetPreferences(context, widgetId, "").getPreferences().getInt("color3", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * The reset item asks before clearing: the negative button keeps color3 in the edit store, and
     * the positive one removes it.
     */
    @Test
    public void resetAsksFirst() {
        ClockSettingsActivity activity = ClockSettingsActivityTest.start(ClockSettingsActivityTest.placeWidget());
        edits(activity).edit().putInt("color3", 0xff00ff00).commit();

        shadowOf(activity).clickMenuItem(R.id.reset);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edits(activity).contains("color3"));

        shadowOf(activity).clickMenuItem(R.id.reset);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edits(activity).contains("color3"));
    }

    /**
     * An edit held only in the editor's store is still there after the activity is destroyed and
     * rebuilt. edits is called again on the new instance, so the value is read from the fragment
     * that was rebuilt.
     */
    @Test
    public void unsavedEditsSurviveRecreation() {
        int widgetId = ClockSettingsActivityTest.placeWidget();
        org.robolectric.android.controller.ActivityController<ClockSettingsActivity> controller =
                org.robolectric.Robolectric.buildActivity(ClockSettingsActivity.class,
                        new android.content.Intent(context, ClockSettingsActivity.class).putExtra("appWidgetId", widgetId)).setup();
        edits(controller.get()).edit().putInt("color3", 0xff00ff00).commit();

        controller.recreate();

        assertEquals(0xff00ff00, edits(controller.get()).getInt("color3", 0));
    }

    /** The ids of the tour's targets shown, the latest last. */
    private static List<Integer> tapTargets(Activity activity) {
        // Tour targets are TapTargetViews added straight to the decor view. The id of each is read
        // from its private target field, in the order the views were added.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                ids.add(((TapTarget) ReflectionHelpers.getField(decor.getChildAt(i), "target")).id());
            }
        }
        return ids;
    }

    /**
     * The tour waits before starting. About 200 ms after setup the first target appears alone.
     * Cancelling it brings up the next one within a second, through 100, 101 and 200. After a
     * restart nothing is shown again.
     */
    @Test
    public void tourShowsBackgroundResetAndProceedOnce() {
        org.robolectric.android.controller.ActivityController<ClockSettingsActivity> controller =
                org.robolectric.Robolectric.buildActivity(ClockSettingsActivity.class,
                        new android.content.Intent(context, ClockSettingsActivity.class)
                                .putExtra("appWidgetId", ClockSettingsActivityTest.placeWidget())).setup();
        // Right after setup nothing is shown, because the tour's start is queued on the looper.
        assertEquals(Collections.emptyList(), tapTargets(controller.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int id : new int[] {100, 101, 200}) {
            // Exactly one target is shown at a time, so cancelling one removes it before the next
            // is added.
            assertEquals(Collections.singletonList(id), tapTargets(controller.get()));
            ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
            TapTargetView shown = (TapTargetView) decor.getChildAt(decor.getChildCount() - 1);
            ((TapTargetView.Listener) ReflectionHelpers.getField(shown, "listener")).onTargetCancel(shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(Collections.emptyList(), tapTargets(controller.get()));

        // No target appears after stop and start, so a finished tour is not shown a second time.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.emptyList(), tapTargets(controller.get()));
    }
}
