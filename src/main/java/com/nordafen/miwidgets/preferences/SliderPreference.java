/*
 * A float preference edited inline by a seek bar of 1000 steps. The stored value maps to a
 * fraction from 0 to 1 and back, either linearly between min and max or through a ValueMapper.
 * That fraction sets both the seek bar position and which entry of the summaries array is shown.
 * Each user move of the bar persists the new value at once and refreshes the summary text.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetScaleMapper;

/**
 * A float between min and max, set by the seek bar of its widget layout, with the summary at its place in
 * the summaries array. It opens no dialog.
 */
public class SliderPreference extends WidgetPreferenceBase {
    /**
     * Converts between a stored value and the bar's fraction; toFraction must invert toValue, or
     * the bar will not return to the position it was set at.
     */
    public interface ValueMapper {
        float toValue(float fraction, float min, float max);

        float toFraction(float value, float min, float max);
    }

    /**
     * Seek bar resolution: the fraction moves in steps of 0.001.
     */
    private static final int STEPS = 1000;

    private float min;
    private float max;
    private ValueMapper mapper;
    /**
     * Resource id of a text array, or 0 to use the plain summary.
     */
    private int summaries;
    /**
     * The value in memory: onSetInitialValue loads it, and bar moves and setCurrentValue change
     * it.
     */
    private float value;

    public SliderPreference(Context context, boolean iconSpaceReserved, float min, float max, ValueMapper mapper, int summaries) {
        super(context, iconSpaceReserved, null);
        this.min = min;
        this.max = max;
        this.mapper = mapper;
        this.summaries = summaries;
    }

    /**
     * The XML attributes give the range (0 to 1 by default) and the summaries, and when scaled is
     * true, a WidgetScaleMapper replaces the linear map.
     */
    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, true, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WidgetPreference);
        min = a.getFloat(R.styleable.WidgetPreference_minValue, 0f);
        max = a.getFloat(R.styleable.WidgetPreference_maxValue, 1f);
        summaries = a.getResourceId(R.styleable.WidgetPreference_summaries, 0);
        if (a.getBoolean(R.styleable.WidgetPreference_scaled, false)) {
            mapper = new WidgetScaleMapper();
        }
        a.recycle();
    }

    public void setCurrentValue(float value) {
        // This changes only the shown value; unlike a bar move, it does not persist.
        this.value = value;
        notifyChanged();
    }

    private float getFraction() {
        // Linear case example: value 0.75 in the range 0.5 to 1.5 gives a fraction of 0.25.
        return mapper != null ? mapper.toFraction(value, min, max) : (value - min) / (max - min);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 0f);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A stored float wins over the default; without an XML default, the current field value is
        // the fallback.
        value = getPersistedFloat(defaultValue != null ? (Float) defaultValue : value);
    }

    @Override
    protected void onClick() {
    }

    @Override
    public CharSequence getSummary() {
        if (summaries == 0) {
            return super.getSummary();
        }
        CharSequence[] texts = getContext().getResources().getTextArray(summaries);
        // The fraction picks the nearest text. Example: with 5 texts, fraction 0.6 gives index
        // round(2.4) = 2.
        return texts[Math.round(getFraction() * (texts.length - 1))];
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        SeekBar slider = (SeekBar) holder.findViewById(R.id.slider);
        // The listener is removed before max and progress are set, so these updates on a possibly
        // recycled view do not reach an earlier binding's listener.
        slider.setOnSeekBarChangeListener(null);
        slider.setMax(STEPS);
        // Example: a fraction of 0.25 puts the bar at 250.
        slider.setProgress(Math.round(getFraction() * STEPS));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made in code are ignored, so only the user's moves persist.
                if (fromUser) {
                    float fraction = progress / (float) STEPS;
                    // Linear case example: step 250 in the range 0.5 to 1.5 gives 0.75.
                    value = mapper != null ? mapper.toValue(fraction, min, max) : min + fraction * (max - min);
                    persistFloat(value);
                    // The summary view captured at bind time is updated directly, without a
                    // rebind.
                    summary.setText(getSummary());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
