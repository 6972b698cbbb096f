/*
 * Drives one clock element's settings page (page 9 of the settings activity) through Robolectric,
 * editing colour, scale, font and text style and checking each value saved in the editor's
 * preferences. The helpers run the main looper after each click so queued fragment work and
 * listeners finish before the asserts.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordafen.fonts.FontManager;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetSettingsPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ElementPageTest {
    private WidgetSettingsPreferenceFragment day;

    /**
     * Clicks the preference, then runs the looper so the dialog fragment is added; the newest
     * fragment is taken as the dialog's host.
     */
    private AlertDialog open(String key) {
        day.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) day.getFragmentManager().getFragments().get(day.getFragmentManager().getFragments().size() - 1)).getDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dayPageEditsDay() {
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ClockWidget.class, R.layout.widget_clock);
        Intent intent = new Intent(app, ClockSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        day = ClockSettingsPagesTest.page(Robolectric.buildActivity(ClockSettingsActivity.class, intent).setup().get(), 9);
        SharedPreferences store = day.getEditor().getPreferences();

        AlertDialog color = open("color5");
        ((SeekBar) color.findViewById(R.id.colorRed)).setProgress(0x12);
        ok(color);
        // Only red was moved, so the stored colour holds 0x12 in red and keeps 0xff in alpha,
        // green and blue.
        assertEquals(0xff12ffff, store.getInt("color5", 0));

        SeekBar slider = day.getListView().findViewById(R.id.slider);
        // Calls the listener directly with the slider's maximum as a user change; the top of the
        // slider must store scale 4.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, slider.getMax(), true);
        assertEquals(4f, store.getFloat("scale5", 0), 0.001f);

        // The added font is expected as the list's last entry; it is removed afterwards because
        // FontManager's map is static and outlives this test.
        FontManager.getTypefaces().put("Test font", Typeface.DEFAULT);
        AlertDialog font = open("font5");
        font.getListView().performItemClick(null, font.getListView().getCount() - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test font", store.getString("font5", null));
        FontManager.getTypefaces().remove("Test font");

        AlertDialog style = open("textStyle5");
        style.findViewById(R.id.textBold).performClick();
        TextView sample = style.findViewById(R.id.textSample);
        ((EditText) style.findViewById(R.id.textFormat)).setText("q");
        // An unusable pattern makes the sample show an error text instead of a date.
        assertEquals("Invalid format", sample.getText().toString());
        ((EditText) style.findViewById(R.id.textFormat)).setText("EEE d");
        assertEquals(new SimpleDateFormat("EEE d").format(new Date()), sample.getText().toString());
        ok(style);
        // Bold is stored as 1, the value of Typeface.BOLD.
        assertEquals(1, store.getInt("textStyle5", 0));
        assertEquals("EEE d", store.getString("textFormat5", null));

        day.getListView().findViewById(R.id.colorShown).performClick();
        // Hiding the colour clears bit 16 of the shared flags and disables this element's scale,
        // font and style preferences.
        assertEquals(0, store.getLong("flags", -1) & 16L);
        assertFalse(day.findPreference("scale5").isEnabled());
        assertFalse(day.findPreference("font5").isEnabled());
        assertFalse(day.findPreference("textStyle5").isEnabled());
    }
}
