/*
 * Walks a fixed list of element numbers and keeps those whose feature bit the style's filter has.
 * For each one it adds a titled category and fills it through the ElementsFragment helpers, using
 * the arc helper for the decorations.
 */
package com.nordafen.miwidgets.clock;

import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;

import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.FeatureFilter;

/**
 * The ALL ELEMENTS page: the preferences of every element page of the style, each under its title.
 */
public class ClockWidgetSettingsFragmentAllElements extends ElementsFragment {
    // element numbers in the order of the pages, with their titles
    private static final int[] ELEMENTS = {1, 16, 3, 18, 4, 19, 10, 25, 2, 17, 5, 20, 6, 21, 7, 22, 8, 23, 9, 24, 11, 26};
    /**
     * One title per pair in ELEMENTS, so TITLES[i / 2] names both an element and its partner: i =
     * 6 (element 10) and i = 7 (element 25) both get prefAmPmTitle.
     */
    private static final int[] TITLES = {R.string.prefTimeTitle, R.string.prefHoursTitle, R.string.prefMinutesTitle,
            R.string.prefAmPmTitle, R.string.prefDateTitle, R.string.prefDayTitle, R.string.prefDayOfWeekTitle,
            R.string.prefMonthTitle, R.string.prefYearTitle, R.string.prefNextAlarmTitle, R.string.prefDecorationsTitle};

    @Override
    protected void bindScreen(PreferenceScreen screen) {
        FeatureFilter filter = editor.getStyleInfo();
        for (int i = 0; i < ELEMENTS.length; i++) {
            long bit = ClockWidget.elementBits(ELEMENTS[i]);
            if (filter.hasFeature(bit)) {
                PreferenceCategory category = new PreferenceCategory(getPreferenceManager().getContext());
                category.setTitle(TITLES[i / 2]);
                screen.addPreference(category);
                // Elements 11 and 26 are the arc decorations, since 26 % 15 is 11; ELEMENTS[i] >
                // 15 picks the second bank.
                if (ELEMENTS[i] % 15 == 11) {
                    addArcPreferences(editor, category, ELEMENTS[i] > 15);
                } else {
                    addElementPreferences(editor, category, ELEMENTS[i], bit);
                }
            }
        }
    }
}
