/*
 * Base preference page whose values come from the widget editor of its parent fragment.
 * onCreateView takes that editor, points the preference manager at its dataStore and lets the
 * subclass add preferences. Setting a screen walks its groups and gives each value-provider
 * preference this fragment, whose getPreferenceValue answers from the editor's style info. Color,
 * font and text style preferences open their own dialogs, targeted at this fragment.
 */
package com.nordafen.miwidgets.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.common.logging.Logger;
import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.preferences.ColorPreferenceDialog;
import com.nordafen.miwidgets.preferences.FontPreference;
import com.nordafen.miwidgets.preferences.FontPreferenceDialog;
import com.nordafen.miwidgets.preferences.PreferenceValueProvider;
import com.nordafen.miwidgets.preferences.TextStylePreference;
import com.nordafen.miwidgets.preferences.TextStylePreferenceDialog;
import com.nordafen.miwidgets.preferences.ValueProviderPreference;

public abstract class WidgetSettingsPreferenceFragment extends PreferenceFragmentCompat
        implements PreferenceValueProvider {
    private static final Logger LOG = new Logger("WidgetSettingsFragmentPrefs");

    /**
     * Held from onCreateView until onDestroy; while it is null, getPreferenceValue returns only
     * the defaults.
     */
    protected WidgetSettings editor;

    private void bindScreen(PreferenceScreen screen) {
        bindGroup(screen);
    }

    /**
     * Walks nested groups depth first and ignores a null group. A group never gets the provider
     * itself, because the group test comes first.
     */
    private void bindGroup(PreferenceGroup group) {
        if(group != null) {
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference pref = group.getPreference(i);
                if (pref instanceof PreferenceGroup) {
                    bindGroup((PreferenceGroup) pref);
                } else if (pref instanceof ValueProviderPreference) {
                    ((ValueProviderPreference) pref).setValueProvider(this);
                }
            }
        }
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        super.setPreferenceScreen(preferenceScreen);
        // Each screen set through here is bound after super has stored it.
        bindScreen(preferenceScreen);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference p) {
        // Three preference types get their own dialogs; any other type goes to the library's
        // handling and returns early.
        DialogFragment newFr;
        if(p instanceof ColorPreference) {
            newFr = ColorPreferenceDialog.newInstance((ColorPreference)p);
        } else if(p instanceof FontPreference) {
            newFr = FontPreferenceDialog.newInstance((FontPreference)p);
        } else if(p instanceof TextStylePreference) {
            newFr = TextStylePreferenceDialog.newInstance((TextStylePreference)p);
        } else {
            super.onDisplayPreferenceDialog(p);
            return;
        }
        // The target fragment ties the dialog back to this page, and the dialog's tag is its class
        // name.
        newFr.setTargetFragment(this, 0);
        newFr.show(getFragmentManager(), newFr.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The editor is taken only when getParentFragment() is a WidgetSettingsHost. On a new editor, preferences
        // are pointed at its dataStore and the page's preferences are added; getting the same editor
        // again does nothing.
        if(getParentFragment() instanceof WidgetSettingsHost) {
            WidgetSettings newEditor
                    = ((WidgetSettingsHost)getParentFragment()).getWidgetEditor();
            if(newEditor != editor) {
                editor = newEditor;
                // Set before addPreferences so the added preferences read and write the editor's
                // dataStore file.
                getPreferenceManager().setSharedPreferencesName(editor.dataStore);
                addPreferences();
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract void addPreferences();

    @Override
    public void onDestroy() {
        editor = null;
        super.onDestroy();
    }

    /**
     *
     * @return The widget editor being shown by this fragment.
     */
    @Override
    public WidgetSettings getEditor() {
        return editor;
    }

    /**
     * Answers preference queries from the widget editor's current style,
     * falling back to the given default value.
     */
    @Override
    public Object getPreferenceValue(String key, Object defaultValue) {
        if(editor != null) {
            // Each branch asks getStyleInfo for the current filter, and a null filter yields the
            // default.
            if("features".equals(key)) {
                FeatureFilter filter = editor.getStyleInfo();
                return (filter != null) ? editor.getFeatures(filter, true) : defaultValue;
            } else if("flags".equals(key)) {
                FeatureFilter filter = editor.getStyleInfo();
                return (filter != null) ? editor.getFlags(filter, true) : defaultValue;
            } else if(key != null && key.startsWith("color")) {
                FeatureFilter filter = editor.getStyleInfo();
                // The digits after the prefix give the index. "color2" reads index 2 and is
                // returned only when the filter has at least 3 colors; otherwise the default is
                // returned.
                int index = Integer.valueOf(key.substring("color".length()));
                if(filter != null && index >= 0 && index < filter.colors.length) {
                    return editor.getColor2(index, filter, true);
                }
            } else if(key != null && key.startsWith("textStyle")) {
                FeatureFilter filter = editor.getStyleInfo();
                // textStyle and textFormat keys follow the same pattern, each checked against its
                // own array.
                int index = Integer.valueOf(key.substring("textStyle".length()));
                if(filter != null && index >= 0 && index < filter.textStyles.length) {
                    return editor.getTextStyle(index, filter, true);
                }
            } else if(key != null && key.startsWith("textFormat")) {
                FeatureFilter filter = editor.getStyleInfo();
                int index = Integer.valueOf(key.substring("textFormat".length()));
                if(filter != null && index >= 0 && index < filter.textFormats.length) {
                    return editor.getTextFormat(index, filter, true);
                }
            } else if("scale".equals(key)) {
                // Always 1.0f while an editor is set.
                return 1.0f;
            }
        }
        return defaultValue;
    }

    @Override
    public void onCreatePreferences(Bundle state, String key) {

    }
}
