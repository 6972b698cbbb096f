package com.nordafen.miwidgets.widgets;

import android.content.Context;

/**
 * A live preview driven by a WidgetPreviewManager's lifecycle.
 */
public abstract class WidgetPreview {
    /** Declared in lifecycle order: the manager compares states by it. */
    public enum PreviewState {
        IDLE,
        CREATED,
        STARTED,
        RESUMED,
    }

    public abstract void onCreate(Context context, WidgetPreviewManager manager, int background);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void refresh();

    public abstract void setBackground(int background);
}
