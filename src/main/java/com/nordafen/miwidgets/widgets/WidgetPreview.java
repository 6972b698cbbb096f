package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.SharedPreferences;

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

    /** The colors behind previews by previewBackgroundType: 0 light, 1 dark. */
    public static final int[] BACKGROUNDS = {0xffeeeeee, 0xff212121};

    /**
     * Moves previewBackgroundType in the "main" preferences on to the next background, after the
     * last back to the first.
     */
    public static void nextBackground(Context context) {
        SharedPreferences main = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        main.edit().putInt("previewBackgroundType",
                (main.getInt("previewBackgroundType", 0) + 1) % BACKGROUNDS.length).apply();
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
