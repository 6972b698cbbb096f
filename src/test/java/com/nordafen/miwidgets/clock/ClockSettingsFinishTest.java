package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsFinishTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        PurchaseHelper.setPaidForTest(false);
    }

    private static SharedPreferences edits(ClockSettingsActivity activity) {
        return ((WidgetSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content))
                .getWidgetEditor().getPreferences();
    }

    private static AlertDialog homeOpensDialog(ClockSettingsActivity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void homeSavesUnpaidEditsIntoTheWidget() {
        int widgetId = ClockSettingsActivityTest.placeWidget();
        ClockSettingsActivity activity = ClockSettingsActivityTest.start(widgetId);
        edits(activity).edit().putBoolean("clockOnClick", false).putFloat("hAlignment", -1f).commit();

        shadowOf(activity).clickMenuItem(android.R.id.home);

        View root = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.root);
        assertEquals(Gravity.LEFT, ((LinearLayout) root).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        SharedPreferences saved = new ClockWidgetPreferences(context, widgetId, "").getPreferences();
        assertFalse(saved.getBoolean("clockOnClick", true));
        assertTrue(saved.getBoolean("isConfigured", false));
        assertEquals(2, saved.getInt("version", 0));
        assertTrue(edits(activity).getAll().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
    }

    @Test
    public void paidCustomisationAsksForPro() {
        int widgetId = ClockSettingsActivityTest.placeWidget();
        ClockSettingsActivity activity = ClockSettingsActivityTest.start(widgetId);
        edits(activity).edit().putInt("color3", 0xff00ff00).putString("font4", "serif").commit();

        // Purchase: the stand-in answers not purchased, the screen stays.
        homeOpensDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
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
        assertFalse(saved.contains("color3"));
        assertFalse(saved.contains("font4"));
        assertTrue(saved.getBoolean("isConfigured", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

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

    private static int tapTargets(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void tourStartsOnce() {
        org.robolectric.android.controller.ActivityController<ClockSettingsActivity> controller =
                org.robolectric.Robolectric.buildActivity(ClockSettingsActivity.class,
                        new android.content.Intent(context, ClockSettingsActivity.class)
                                .putExtra("appWidgetId", ClockSettingsActivityTest.placeWidget())).setup();
        assertEquals(0, tapTargets(controller.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, tapTargets(controller.get()));

        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, tapTargets(controller.get()));
    }
}
