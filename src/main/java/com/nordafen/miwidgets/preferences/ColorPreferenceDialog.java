/*
 * A dialog fragment that edits a ColorPreference with four seek bars, one for each ARGB channel.
 * Binding loads the saved color into the bars, each bar change repaints the swatch from all four
 * bars, and a positive close writes the combined color back. A hidden alpha bar still holds the
 * saved alpha, so the color written back keeps it.
 */
package com.nordafen.miwidgets.preferences;

import android.graphics.Color;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.SeekBar;

import com.nordafen.miwidgets.clock.divided.R;

/**
 * Picks a color with alpha (shown only where the preference allows it), red, green and blue sliders.
 */
public class ColorPreferenceDialog extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
    /**
     * The order matches the ARGB bytes from high to low, which the shifts in onBindDialogView rely
     * on.
     */
    private static final int[] CHANNELS = {R.id.colorAlpha, R.id.colorRed, R.id.colorGreen, R.id.colorBlue};

    private final SeekBar[] channels = new SeekBar[CHANNELS.length];
    private View swatch;

    public static ColorPreferenceDialog newInstance(ColorPreference preference) {
        return preference.dialogFor(new ColorPreferenceDialog());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        ColorPreference preference = (ColorPreference) getPreference();
        int color = preference.getColor();
        swatch = view.findViewById(R.id.colorSwatch);
        for (int i = 0; i < CHANNELS.length; i++) {
            channels[i] = (SeekBar) view.findViewById(CHANNELS[i]);
            // Channel i is the byte at shift 24 - 8i. Example: for 0x80FF4000, alpha gets 0x80,
            // red 0xFF, green 0x40 and blue 0.
            channels[i].setProgress((color >>> (24 - 8 * i)) & 0xff);
            channels[i].setOnSeekBarChangeListener(this);
        }
        channels[0].setVisibility(preference.showAlpha ? View.VISIBLE : View.GONE);
        swatch.setBackgroundColor(getColor());
    }

    private int getColor() {
        return Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancelling leaves the stored color unchanged.
        if (positiveResult) {
            ((ColorPreference) getPreference()).setColor(getColor());
        }
    }
}
