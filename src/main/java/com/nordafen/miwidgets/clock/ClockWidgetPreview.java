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
 * renders them again whenever they change while started. maxWidth and maxHeight are the most room
 * in dp the widget is shown in, -1 for no limit: a larger widget is scaled down to fit.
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
        // Not the activity: its inflater makes AppCompat views, which refuse RemoteViews' methods.
        this.context = context.getApplicationContext();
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
        renderer.render(context, settings.getStyleInfo(), settings, new WidgetLayout(context, R.layout.widget_clock),
                useDefaults, true, false, null, new WidgetRenderer.RenderCallback() {
            @Override
            public void onRendered(Context context, WidgetLayout view, RemoteViews output) {
                // output holds the whole widget as one image when it was flattened.
                show(output != null ? output.apply(context, container) : view.getView());
            }
        });
    }

    /**
     * Shows the view centred, scaled down about its centre to fit the limits; negative margins
     * leave it only the room it takes scaled.
     */
    private void show(View view) {
        container.removeView(shown);
        shown = view;
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unbounded, unbounded);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        float scale = Math.min(1f, Math.min(fit(maxWidth, width), fit(maxHeight, height)));
        view.setScaleX(scale);
        view.setScaleY(scale);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        int marginX = Math.round(width * (scale - 1f) / 2f);
        int marginY = Math.round(height * (scale - 1f) / 2f);
        params.setMargins(marginX, marginY, marginX, marginY);
        container.addView(view, params);
    }

    /**
     * The scale that fits a size in pixels into a limit in dp, 1 without a limit.
     */
    private static float fit(int dp, int px) {
        return dp < 0 ? 1f : Dimensions.dpToPx(dp) / px;
    }

    @Override
    public void setBackground(int background) {
        container.setBackgroundColor(BACKGROUNDS[background]);
    }
}
