/*
 * Builds element settings screens in code instead of XML. Each nested subclass fills a fresh
 * PreferenceScreen through bindScreen. It calls addElementPreferences for one numbered element
 * (color, scale, font and text style keyed by that number) or addArcPreferences for one of the two
 * arcs, and some subclasses add alarm icon sliders. createScreen rebuilds the whole screen for the
 * current style id: from addPreferences, on a "styleId" change while the view exists, and in
 * onCreateView if the style changed meanwhile. Controls below a color preference are made
 * dependent on its key, so they follow the enabled state it gives its dependents.
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.common.logging.Logger;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.preferences.FontPreference;
import com.nordafen.miwidgets.preferences.SliderPreference;
import com.nordafen.miwidgets.preferences.TextStylePreference;
import com.nordafen.miwidgets.preferences.WidgetPreferenceBase;
import com.nordafen.miwidgets.widgets.WidgetScaleMapper;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetSettingsPreferenceFragment;

public abstract class ElementsFragment extends WidgetSettingsPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final Logger log = new Logger("ClockWidgetSettingsFragmentElement");

    /**
     * Preferences built here go through this method, so WidgetPreferenceBase instances receive
     * this fragment as owner right after they are added; the optional category is added directly
     * instead.
     */
    protected void addPreference(PreferenceGroup screen, Preference preference) {
        screen.addPreference(preference);
        if (preference instanceof WidgetPreferenceBase) {
            ((WidgetPreferenceBase)preference).setOwnerFragment(this);
        }
    }

    /**
     * Adds the standard controls for one element: a color preference "color"+elementNo, a scale
     * slider "scale"+elementNo, a font picker "font"+elementNo and a text style editor
     * "textStyle"+elementNo. elementBit tells the color preference and the style check which
     * element is meant. For elementNo 5 the keys are "color5", "scale5", "font5" and "textStyle5".
     */
    public void addElementPreferences(final WidgetSettings settings, final PreferenceGroup screen, final int elementNo, final long elementBit) {
        // Preferences built in code take their styling from the context they are created with, so
        // the preference theme overlay is applied to that context here.
        Context styledContext = new ContextThemeWrapper(settings.context, R.style.PreferenceThemeOverlay_v14_Material);
        PreferenceGroup root = screen;
        // elements with a flag in this range get their preferences inside a category
        if ((elementBit & 0xfffc000L) != 0) {
            PreferenceCategory category = new PreferenceCategory(styledContext, null);
            category.setLayoutResource(R.layout.pref_category_layout);
            category.setSummary(R.string.prefAlternateSummary);
            screen.addPreference(category);
            // The following controls go into the category instead of straight onto the screen, so
            // all four sit under its heading.
            root = category;
        }
        // When the style's visibilityMask contains this element's bit, the color preference is
        // given the "flags" key and the titles that mention visibility. Otherwise it gets no such
        // key and the NoVisibility texts.
        boolean visibilityFlags = (settings.getStyleInfo().visibilityMask & elementBit) != 0;
        ColorPreference element = new ColorPreference(styledContext,
                true,
                visibilityFlags ? "flags" : null,
                elementBit,
                elementBit,
                false,
                null);
        if (visibilityFlags) {
            element.setTitle(R.string.prefElementColorTitle);
            element.setSummary(R.string.prefElementColorSummary);
        }
        else {
            element.setTitle(R.string.prefElementColorTitleNoVisibility);
            element.setSummary(R.string.prefElementColorSummaryNoVisibility);
        }
        element.setKey("color" + elementNo);
        element.setWidgetLayoutResource(R.layout.pref_color_widget);
        addPreference(root, element);

        SliderPreference scalePref = new SliderPreference(styledContext,
                false,
                0.25f,
                4f,
                new WidgetScaleMapper(),
                R.array.prefScaleSummaries);
        scalePref.setTitle(R.string.prefElementScaleTitle);
        scalePref.setKey("scale" + elementNo);
        scalePref.setWidgetLayoutResource(R.layout.pref_slider_widget);
        scalePref.setDefaultValue(1f);
        // The slider range is 0.25 to 4 with 1 as default value. It starts from the element's
        // current font scale for this style, read through getFontScale.
        scalePref.setCurrentValue(settings.getFontScale(elementNo, settings.getStyleInfo(), false));
        addPreference(root, scalePref);

        FontPreference fontPref = new FontPreference(styledContext, true, null);
        fontPref.setTitle(R.string.prefElementFontTitle);
        fontPref.setSummary(R.string.def);
        fontPref.setKey("font" + elementNo);
        addPreference(root, fontPref);

        TextStylePreference textStylePref = new TextStylePreference(styledContext,
                true,
                "textStyle" + elementNo,
                "textFormat" + elementNo,
                ClockWidgetSampleProviders.getSampleProvider((ClockWidgetPreferences)settings, elementNo),
                null);
        textStylePref.setKey("textStyle" + elementNo);
        textStylePref.setTitle(R.string.prefElementTextStyleTitle);
        textStylePref.setSummary(R.string.prefElementTextStyleSummary);
        addPreference(root, textStylePref);

        // Dependencies are set only after all four preferences are added, because the support
        // library looks the dependency key up among preferences already attached to the hierarchy.
        // Font, scale and text style then follow the enabled state that the color preference
        // passes to its dependents.
        fontPref.setDependency(element.getKey());
        scalePref.setDependency(element.getKey());
        textStylePref.setDependency(element.getKey());
    }

    /**
     * Builds the arc settings. second picks the second arc (flag 16777216, keys numbered 26 to 29)
     * instead of the first (flag 1024, keys 11 to 14). Each part appears only when the style's
     * feature bits allow it. Later parts depend on the arc color preference only if that
     * preference was created.
     */
    public void addArcPreferences(final WidgetSettings settings, final PreferenceGroup screen, boolean second) {
        Context styledContext = new ContextThemeWrapper(settings.context, R.style.PreferenceThemeOverlay_v14_Material);
        long subFeatureFlag = second ? 16777216L : 1024L;
        String colorPrefKey = null;
        // Styles reporting feature 137438953472 get no arc color preference; colorPrefKey then
        // stays null and no dependency is set further down.
        if (!settings.getStyleInfo().hasFeature(137438953472L)) {
            boolean visibilityFlags = (settings.getStyleInfo().visibilityMask & subFeatureFlag) != 0;
            ColorPreference element = new ColorPreference(styledContext,
                    true,
                    visibilityFlags ? "flags" : null,
                    subFeatureFlag,
                    subFeatureFlag,
                    true,
                    null);
            if (visibilityFlags) {
                element.setTitle(R.string.prefElementColorTitle);
                element.setSummary(R.string.prefElementColorSummary);
            }
            else {
                element.setTitle(R.string.prefElementColorTitleNoVisibility);
                element.setSummary(R.string.prefElementColorSummaryNoVisibility);
            }
            // 11 + 15 gives 26 for the second arc, so the key is "color11" or "color26".
            element.setKey("color" + (11 + (second ? 15 : 0)));
            element.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(screen, element);
            colorPrefKey = element.getKey();
        }

        // Styles reporting feature 68719476736 get no arc scale slider. It shares the color's
        // element id, giving "scale11" or "scale26".
        if (!settings.getStyleInfo().hasFeature(68719476736L)) {
            int elementId = 11 + (second ? 15 : 0);
            SliderPreference scalePref = new SliderPreference(styledContext,
                    true,
                    0.25f,
                    4f,
                    new WidgetScaleMapper(),
                    R.array.prefScaleSummaries);
            scalePref.setTitle(R.string.prefElementScaleTitle);
            scalePref.setKey("scale" + elementId);
            scalePref.setWidgetLayoutResource(R.layout.pref_slider_widget);
            scalePref.setDefaultValue(1f);
            scalePref.setCurrentValue(settings.getFontScale(elementId, settings.getStyleInfo(), false));
            addPreference(screen, scalePref);
            if (colorPrefKey != null) {
                scalePref.setDependency(colorPrefKey);
            }
        }

        // Full-arc color, key "color12" or "color27". It is shown only when the style has the
        // matching feature bit, which is also the bit handed to the preference.
        if (settings.getStyleInfo().hasFeature(second ? 33554432L : 2048L)) {
            ColorPreference element = new ColorPreference(styledContext,
                    true,
                    "flags",
                    second ? 33554432L : 2048L,
                    second ? 33554432L : 2048L,
                    false,
                    null);
            element.setTitle(R.string.prefColorArcFullLabel);
            element.setSummary(R.string.prefColorArcFullSummary);
            element.setKey("color" + (12 + (second ? 15 : 0)));
            element.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(screen, element);
            if (colorPrefKey != null) {
                element.setDependency(colorPrefKey);
            }
        }

        // Hours color, key "color14" or "color29". It is added before the minutes color although
        // its number is higher.
        if (settings.getStyleInfo().hasFeature(second ? 134217728L : 8192L)) {
            ColorPreference element = new ColorPreference(styledContext,
                    true,
                    "flags",
                    second ? 134217728L : 8192L,
                    second ? 134217728L : 8192L,
                    false,
                    null);
            element.setTitle(R.string.prefColorArcHoursLabel);
            element.setSummary(R.string.prefColorArcHoursSummary);
            element.setKey("color" + (14 + (second ? 15 : 0)));
            element.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(screen, element);
            if (colorPrefKey != null) {
                element.setDependency(colorPrefKey);
            }
        }

        // Minutes color, key "color13" or "color28".
        if (settings.getStyleInfo().hasFeature(second ? 67108864L : 4096L)) {
            ColorPreference element = new ColorPreference(styledContext,
                    true,
                    "flags",
                    second ? 67108864L : 4096L,
                    second ? 67108864L : 4096L,
                    false,
                    null);
            element.setTitle(R.string.prefColorArcMinutesLabel);
            element.setSummary(R.string.prefColorArcMinutesSummary);
            element.setKey("color" + (13 + (second ? 15 : 0)));
            element.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(screen, element);
            if (colorPrefKey != null) {
                element.setDependency(colorPrefKey);
            }
        }

        // The barrel slider has a fixed key without an element number, so both arc screens edit
        // the same "barrelFactor" value. Its range is -0.27 to 0.27, and it starts from the stored
        // float or 0.
        if (settings.getStyleInfo().hasFeature(ClockWidget.FEATURE_BARREL)) {
            SliderPreference element = new SliderPreference(styledContext,
                    true,
                    -0.27f,
                    0.27f,
                    null,
                    R.array.prefBarrelFactorSummaries);
            element.setTitle(R.string.prefBarrelFactorLabel);
            element.setKey("barrelFactor");
            element.setWidgetLayoutResource(R.layout.pref_slider_widget);
            element.setDefaultValue(0f);
            element.setCurrentValue(settings.getPreferences().getFloat("barrelFactor", 0f));
            addPreference(screen, element);
            if (colorPrefKey != null) {
                element.setDependency(colorPrefKey);
            }
        }
    }

    /**
     * Style id the current screen was built for. It is -1 until createScreen first runs, so
     * onCreateView can tell whether the screen still matches editor.getStyleId().
     */
    private int currentStyle = -1;

    /**
     * Records the style, then attaches the empty screen with setPreferenceScreen before bindScreen
     * fills it, so dependency keys set during binding are found in the attached hierarchy. Each
     * call replaces the previous screen entirely instead of patching it.
     */
    private void createScreen() {
        currentStyle = editor.getStyleId();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(editor.context);
        log.debug("Created preferences screen " + screen + ", for style " + currentStyle);
        setPreferenceScreen(screen);
        bindScreen(screen);
    }

    @Override
    protected void addPreferences() {
        createScreen();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // recreate when styleId changes
        if ("styleId".equals(key)) {
            createScreen();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // re-create screen preferences if style changes
            if (this.currentStyle != editor.getStyleId()) {
                createScreen();
            }
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Subclasses add their element's preferences to the freshly created screen; it is called from
     * createScreen after that screen is set.
     */
    protected abstract void bindScreen(PreferenceScreen screen);

    /**
     * Settings for the second arc: keys "color26", "scale26" and the part colors 27 to 29.
     */
    public static class ArcElement26Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addArcPreferences(editor, screen, true);
        }
    }

    /**
     * Each ElementNFragment passes its element number and that element's flag. Those two values
     * alone decide the keys and whether a category wraps the controls.
     */
    public static class Element25Fragment extends ElementsFragment {
        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 25, 8388608L);
        }
    }

    public static class NextAlarmElement24Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            // Besides the usual element controls, adds an alarm icon weight slider (0.2 to 1.8,
            // default 1) that starts from the stored weight. It shares the "nextAlarmIconWeight"
            // key with element 9 and, unlike there, gets no dependency.
            addElementPreferences(editor, screen, 24, 4194304L);

            // Built with getContext() instead of the theme-wrapped context that the shared helpers
            // use.
            final SliderPreference sp = new SliderPreference(getContext(), true,
                    0.2f,
                    1.8f,
                    new WidgetScaleMapper(),
                    R.array.prefNextAlarmIconWeightOrScaleSummaries);
            sp.setTitle(R.string.prefNextAlarmIconWeightTitle);
            sp.setKey("nextAlarmIconWeight");
            sp.setWidgetLayoutResource(R.layout.pref_slider_widget);
            sp.setDefaultValue(1f);
            sp.setCurrentValue(((ClockWidgetPreferences)editor).getAlarmIconWeight());
            addPreference(screen, sp);
        }
    }

    public static class Element23Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 23, 2097152L);
        }
    }

    public static class Element22Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 22, 1048576L);
        }
    }

    public static class Element21Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 21, 524288L);
        }
    }

    public static class Element20Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 20, 262144L);
        }
    }

    public static class Element19Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 19, 131072L);
        }
    }

    public static class Element18Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 18, 65536L);
        }
    }

    public static class Element17Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 17, 32768L);
        }
    }

    public static class Element16Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 16, 16384L);
        }
    }

    /**
     * Settings for the first arc: keys "color11", "scale11" and the part colors 12 to 14.
     */
    public static class ArcElement11Fragment extends ElementsFragment {
        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addArcPreferences(editor, screen, false);
        }
    }

    public static class Element10Fragment extends ElementsFragment {
        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 10, 512L);
        }
    }

    public static class NextAlarmElement9Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            // Element 9 gets two alarm icon sliders, weight and scale, each 0.2 to 1.8 with
            // default 1.
            addElementPreferences(editor, screen, 9, 256L);

            final SliderPreference sp = new SliderPreference(getContext(), true,
                    0.2f,
                    1.8f,
                    new WidgetScaleMapper(),
                    R.array.prefNextAlarmIconWeightOrScaleSummaries);
            sp.setTitle(R.string.prefNextAlarmIconWeightTitle);
            sp.setKey("nextAlarmIconWeight");
            sp.setWidgetLayoutResource(R.layout.pref_slider_widget);
            sp.setDefaultValue(1f);
            sp.setCurrentValue(((ClockWidgetPreferences)editor).getAlarmIconWeight());
            addPreference(screen, sp);

            // "color9" is the key addElementPreferences just created for element 9. The call comes
            // after addPreference so the dependency lookup finds both preferences.
            sp.setDependency("color9");

            final SliderPreference sp2 = new SliderPreference(getContext(), true,
                    0.2f,
                    1.8f,
                    new WidgetScaleMapper(),
                    R.array.prefNextAlarmIconWeightOrScaleSummaries);
            sp2.setTitle(R.string.prefNextAlarmIconScaleTitle);
            sp2.setKey("nextAlarmIconScale");
            sp2.setWidgetLayoutResource(R.layout.pref_slider_widget);
            sp2.setDefaultValue(1f);
            // Starts from the stored alarm icon scale, read through the editor as
            // ClockWidgetPreferences.
            sp2.setCurrentValue(((ClockWidgetPreferences)editor).getAlarmIconScale());
            addPreference(screen, sp2);

            // The scale slider follows the same color preference as the weight slider.
            sp2.setDependency("color9");
        }
    }

    public static class Element8Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 8, 128L);
        }
    }

    public static class Element7Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 7, 64L);
        }
    }

    public static class Element6Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 6, 32L);
        }
    }

    public static class Element5Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 5, 16L);
        }
    }

    public static class Element4Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 4, 8L);
        }
    }

    public static class Element3Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 3, 4L);
        }
    }

    public static class Element2Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 2, 2L);
        }
    }

    public static class Element1Fragment extends ElementsFragment {

        @Override
        protected void bindScreen(PreferenceScreen screen) {
            addElementPreferences(editor, screen, 1, 1L);
        }
    }
}
