/*
 * Fans a preview container's lifecycle out to a set of WidgetPreview listeners and keeps each
 * listener in step with it. The state field records the furthest lifecycle step reached.
 * addListener replays the steps a new listener missed, and removeListener unwinds them, so a
 * listener added late still sees onCreate, onStart and onResume in that order. onCreate must run
 * before onDestroy, because it registers the shared-preferences listener that onDestroy removes.
 * While created, a change to the previewBackgroundType preference is pushed to every listener
 * through setBackground.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.nordafen.common.logging.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Base class controlling preview operations
 */
public abstract class WidgetPreviewManager {
    private static final Logger log = new Logger("WidgetPreviewManager");

    public final String name;
    protected Context context;
    protected WidgetPreview.PreviewState state = WidgetPreview.PreviewState.IDLE;
    protected SharedPreferences preferences;
    protected SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * A HashSet, so adding a listener already present, or removing one that is absent, does
     * nothing and sends no callbacks; the order in which listeners are called is not fixed.
     */
    protected Set<WidgetPreview> listeners = new HashSet<WidgetPreview>();
    /**
     * Background type read from the "main" preferences; it stays 0 until onCreate reads it.
     */
    protected int previewBackground = 0;

    /**
     * Creates a listener for this widget
     *
     * @param id
     *            the widget id to create this listener for
     */
    protected abstract WidgetPreview createListener(Context context, int id,
            ViewGroup container, int maxWidth, int maxHeight);

    protected abstract WidgetSettings createSettings(Context context, int id);

    public WidgetPreviewManager( String name ) {
        this.name = name;
    }

    public void addListener(WidgetPreview listener) {
        // Replays only the steps already reached, treating later lifecycle steps as greater enum
        // values: with state STARTED, a new listener gets onCreate and then onStart, but not
        // onResume.
        if (listeners.add(listener))
        {
            // If widget was already created or.. post events
            if (state.compareTo(WidgetPreview.PreviewState.CREATED)>=0) {
                listener.onCreate(context, this, previewBackground);
                if (state.compareTo(WidgetPreview.PreviewState.STARTED)>=0) {
                    listener.onStart();
                    if (state.compareTo(WidgetPreview.PreviewState.RESUMED)>=0) {
                        listener.onResume();
                    }
                }
            }
        }
    }

    public void removeListener(WidgetPreview listener) {
        // Unwinds in the reverse of addListener: a listener removed while RESUMED gets onPause,
        // onStop and onDestroy, so it is not left running.
        if (listeners.remove(listener))
        {
            // If widget was already created or.. drop events
            if (state.compareTo(WidgetPreview.PreviewState.CREATED)>=0) {
                if (state.compareTo(WidgetPreview.PreviewState.STARTED)>=0) {
                    if (state.compareTo(WidgetPreview.PreviewState.RESUMED)>=0) {
                        listener.onPause();
                    }
                    listener.onStop();
                }
                listener.onDestroy();
            }
        }
    }

    public void dispatchUpdate() {
        for (final WidgetPreview preview : listeners) {
            preview.refresh();
        }
    }


    /** Preview Container Callbacks **/

    public void onCreate(Context context) {
        log.debug("onCreate()");
        this.context = context;
        state = WidgetPreview.PreviewState.CREATED;
        // Kept in a field because SharedPreferences holds registered listeners only weakly; an
        // anonymous listener with no other reference could be collected and stop receiving
        // changes.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("previewBackgroundType".equals(key))
                {
                    // Falls back to the current value if the key holds no int.
                    previewBackground = sharedPreferences.getInt("previewBackgroundType", previewBackground);
                    for(WidgetPreview preview : listeners){
                        preview.setBackground(previewBackground);
                    }
                }
            }
        };
        preferences = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        // Initial value, 0 when the key was never stored; listeners receive it in their onCreate
        // below.
        previewBackground = preferences.getInt("previewBackgroundType", 0);
        for(WidgetPreview preview : listeners){
            preview.onCreate(this.context, this, previewBackground);
        }
    }

    public void onDestroy() {
        log.debug("onDestroy()");
        // Must follow onCreate, which sets preferences and preferenceListener.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        preferences = null;
        preferenceListener = null;
        for(WidgetPreview preview : listeners){
            preview.onDestroy();
        }
        // State returns to IDLE only after listeners are destroyed, so a listener added afterwards
        // gets no callbacks until the next onCreate.
        state = WidgetPreview.PreviewState.IDLE;
        context = null;
    }

    public void onStart() {
        log.debug("onStart()");
        state = WidgetPreview.PreviewState.STARTED;
        for(WidgetPreview preview : listeners){
            preview.onStart();
        }
    }

    public void onStop() {
        log.debug("onStop()");
        // Each undo step moves state back one level: onStop to CREATED, onPause to STARTED. A
        // listener added in between therefore replays only the steps still in effect.
        state = WidgetPreview.PreviewState.CREATED;
        for(WidgetPreview preview : listeners){
            preview.onStop();
        }
    }

    public void onResume() {
        log.debug("onResume()");
        state = WidgetPreview.PreviewState.RESUMED;
        for(WidgetPreview preview : listeners){
            preview.onResume();
        }
    }

    public void onPause() {
        log.debug("onPause()");
        state = WidgetPreview.PreviewState.STARTED;
        for(WidgetPreview preview : listeners){
            preview.onPause();
        }
    }

}
