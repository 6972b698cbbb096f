package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.nordafen.common.Dimensions;
import com.nordafen.miwidgets.clock.divided.R;
import com.nordafen.miwidgets.widgets.WidgetLayout;
import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

/**
 * Shows clock settings rendered in a container the way the home screen's widget is rendered, and
 * renders them again whenever they change while started. The widget is given a box of maxWidth x
 * maxHeight dp centred in the container, as a home screen cell of that size would hold it; -1
 * gives it the container's whole width or height.
 */
public class ClockWidgetPreview extends WidgetPreview {
    private final ClockWidgetPreferences settings;
    private final ViewGroup container;
    private final int maxWidth;
    private final int maxHeight;
    private final boolean useDefaults;
    private final WidgetRenderer renderer = new WidgetRenderer() {};
    private Context context;
    private View shown;

    // A field, because SharedPreferences holds its listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener listener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            refresh();
        }
    };

    public ClockWidgetPreview(ClockWidgetPreferences settings, ViewGroup container, int maxWidth, int maxHeight) {
        this(settings, container, maxWidth, maxHeight, false);
    }

    /**
     * @param useDefaults render the style's defaults instead of the stored values
     */
    public ClockWidgetPreview(ClockWidgetPreferences settings, ViewGroup container, int maxWidth, int maxHeight,
                              boolean useDefaults) {
        this.settings = settings;
        this.container = container;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.useDefaults = useDefaults;
    }

    @Override
    public void onCreate(Context context, WidgetPreviewManager manager, int background) {
        this.context = context;
        setBackground(background);
    }

    @Override
    public void onStart() {
        settings.getPreferences().registerOnSharedPreferenceChangeListener(listener);
        refresh();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        settings.getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        container.removeView(shown);
        shown = null;
        context = null;
    }

    @Override
    public void refresh() {
        renderer.render2(context, settings.getStyleInfo(), settings, new WidgetLayout(context, R.layout.widget_clock),
                useDefaults, true, false, null, new WidgetRenderer.RenderCallback() {
            @Override
            public void onRendered(Context context, WidgetLayout view, RemoteViews output) {
                // output holds the whole widget as one image when it was flattened.
                show(output != null ? output.apply(context, container) : view.getView());
            }
        });
    }

    private void show(View view) {
        container.removeView(shown);
        shown = view;
        container.addView(view, new FrameLayout.LayoutParams(toPx(maxWidth), toPx(maxHeight), Gravity.CENTER));
    }

    private static int toPx(int dp) {
        return dp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(Dimensions.dpToPx(dp));
    }

    @Override
    public void setBackground(int background) {
        container.setBackgroundColor(BACKGROUNDS[background]);
    }
}
