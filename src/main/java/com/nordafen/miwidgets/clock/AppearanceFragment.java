/*
 * Loads the appearance settings from an XML resource, then shows or hides four of them according
 * to the FeatureFilter of the selected style. A hidden preference object is parked in
 * preferenceCache, so a later style that supports it can put the same object back.
 * updatePreferences runs once when the view is created and again whenever the "styleId" shared
 * preference changes. The change listener is registered only while the view exists.
 */
package com.nordafen.miwidgets.clock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.FeatureFilter;
import com.nordafen.miwidgets.widgets.WidgetSettingsPreferenceFragment;

import java.util.HashMap;
import java.util.Map;

public class AppearanceFragment extends WidgetSettingsPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    // preferences taken off the screen because the current style does not support them
    private Map<String, Preference> preferenceCache = new HashMap<String, Preference>();

    /**
     * Keeps each key either on the screen or in the cache, not both. A preference found in neither
     * place, such as a key missing from the XML, is left alone. One whose feature bit is missing
     * goes to the cache. One whose feature is present gets its default value and is re-added if it
     * came from the cache.
     */
    private void updatePreference(PreferenceScreen screen, FeatureFilter styleInfo, String key, long mask, Object defValue) {
        Preference preference = screen.findPreference(key);
        boolean detached = false;
        if (preference == null) {
            // The entry is removed rather than read, so a preference that goes back onto the
            // screen no longer stays in the cache.
            preference = preferenceCache.remove(key);
            detached = true;
        }
        if (preference == null) {
            return;
        }
        if (!styleInfo.hasFeature(mask)) {
            if (!detached) {
                screen.removePreference(preference);
            }
            // A preference taken from the cache is put back here, so it survives until a style
            // supports it.
            preferenceCache.put(key, preference);
        }
        else {
            preference.setDefaultValue(defValue);
            if (detached) {
                screen.addPreference(preference);
            }
        }
    }

    private void updatePreferences(PreferenceScreen screen, FeatureFilter filter) {
        updatePreference(screen, filter, "alternateAmPm", ClockWidget.FEATURE_ALTERNATE_AM_PM, null);
        updatePreference(screen, filter, "swapDayAndDayOfWeek", ClockWidget.FEATURE_SWAP_DAY_AND_DAY_OF_WEEK, null);
        // The overlap preferences get a default of 0.25 whenever the style supports them, while
        // the two flags get null.
        updatePreference(screen, filter, "horizontalOverlap", ClockWidget.FEATURE_HORIZONTAL_OVERLAP, 0.25f);
        updatePreference(screen, filter, "verticalOverlap", ClockWidget.FEATURE_VERTICAL_OVERLAP, 0.25f);
    }

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.clock_prefs_appearance);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("styleId".equals(key)) {
            updatePreferences(getPreferenceScreen(), editor.getStyleInfo());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The listener is registered and the first pass made only when a view was created.
        if (view != null) {
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            updatePreferences(getPreferenceScreen(), editor.getStyleInfo());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }
}
