/*
 * A dialog that shows one checkbox per style bit and a format field, all filled from the
 * preference. Every checkbox change or format edit rebuilds the sample through sampleProvider and
 * Widget.formatText. Only a positive close saves the combined bits and the format.
 */
package com.nordafen.miwidgets.preferences;

import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.Widget;

/**
 * Sets the style bits and text format of an element, showing its sample in them.
 */
public class TextStylePreferenceDialog extends PreferenceDialogFragmentCompat implements CompoundButton.OnCheckedChangeListener, TextWatcher {
    /**
     * STYLES[i] is the bit for checkbox BOXES[i], so both arrays must keep the same order and
     * length. For example, a stored style of 5 (bold 1 | underline 4) checks boxes 0 and 2.
     */
    private static final int[] STYLES = {Widget.TEXT_BOLD, Widget.TEXT_ITALIC, Widget.TEXT_UNDERLINE, Widget.TEXT_UPPERCASE};
    private static final int[] BOXES = {R.id.textBold, R.id.textItalic, R.id.textUnderline, R.id.textUppercase};

    private final CheckBox[] boxes = new CheckBox[BOXES.length];
    private EditText format;
    private TextView sample;

    public static TextStylePreferenceDialog newInstance(TextStylePreference preference) {
        return preference.dialogFor(new TextStylePreferenceDialog());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        TextStylePreference preference = (TextStylePreference) getPreference();
        sample = (TextView) view.findViewById(R.id.textSample);
        format = (EditText) view.findViewById(R.id.textFormat);
        // The text is set before the watcher is added. An earlier watcher would call showSample
        // while boxes are still null.
        format.setText(preference.getTextFormat());
        format.addTextChangedListener(this);
        int style = preference.getTextStyle();
        for (int i = 0; i < BOXES.length; i++) {
            boxes[i] = (CheckBox) view.findViewById(BOXES[i]);
            // Checking happens before the listener is attached, for the same reason: later boxes
            // are not yet found.
            boxes[i].setChecked((style & STYLES[i]) != 0);
            boxes[i].setOnCheckedChangeListener(this);
        }
        // Neither listener fired during setup, so the first sample is drawn here.
        showSample();
    }

    /**
     * Rebuilds the mask from the four boxes only. Stored bits outside STYLES are dropped when the
     * dialog saves.
     */
    private int getTextStyle() {
        int style = 0;
        for (int i = 0; i < BOXES.length; i++) {
            if (boxes[i].isChecked()) {
                style |= STYLES[i];
            }
        }
        return style;
    }

    private void showSample() {
        TextStylePreference preference = (TextStylePreference) getPreference();
        try {
            // Uses the dialog's current text and boxes, not the saved values. The configuration's
            // locale drives the upper-casing.
            sample.setText(Widget.formatText(preference.sampleProvider.getSample(format.getText().toString()), getTextStyle(),
                    getResources().getConfiguration().locale));
        } catch (IllegalArgumentException e) {
            // a pattern being typed may not be valid yet
            sample.setText(R.string.prefTextFormatInvalid);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        showSample();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showSample();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A cancel or negative close leaves both stored values as they were.
        if (positiveResult) {
            ((TextStylePreference) getPreference()).setTextStyle(getTextStyle(), format.getText().toString());
        }
    }
}
