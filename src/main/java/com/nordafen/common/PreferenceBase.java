package com.nordafen.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A named SharedPreferences store. Programmatic changes are staged on one editor until save().
 */
public abstract class PreferenceBase {
    public final Context context;
    public final String name;
    /**
     * The SharedPreferences file that preference screens editing this store work on.
     */
    public final String dataStore;
    protected final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    protected PreferenceBase(Context context, String name) {
        this.context = context;
        this.name = name;
        this.dataStore = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The staged editor, the same one until save() or release().
     */
    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    /**
     * Stages a value of any type that SharedPreferences holds; null removes the key.
     */
    @SuppressWarnings("unchecked")
    public void putValue(String key, Object value) {
        SharedPreferences.Editor e = getEditor();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            e.putString(key, (String) value);
        } else if (value instanceof Set) {
            e.putStringSet(key, (Set<String>) value);
        } else if (value == null) {
            e.remove(key);
        }
    }

    public void save() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    /**
     * Drops the staged changes.
     */
    public void release() {
        editor = null;
    }

    public void clearSettings() {
        editor = null;
        preferences.edit().clear().commit();
    }

    public void saveState(Bundle state, String key) {
        state.putSerializable(key, new HashMap<String, Object>(preferences.getAll()));
    }

    /**
     * Replaces the stored values with those saved by saveState under the same key.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(Bundle state, String key) {
        Map<String, ?> values = (Map<String, ?>) state.getSerializable(key);
        if (values != null) {
            getEditor().clear();
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                putValue(entry.getKey(), entry.getValue());
            }
            save();
        }
    }
}
