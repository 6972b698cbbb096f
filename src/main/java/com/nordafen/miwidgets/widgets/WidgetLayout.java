package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

/**
 * A widget's RemoteViews and the real view that attach() builds from the same actions.
 */
public class WidgetLayout {
    public final RemoteViews remoteViews;
    private final Map<Integer, Float> textSizes = new HashMap<Integer, Float>();
    private View view;
    private float scale = 1f;
    private boolean measuring = true;

    public WidgetLayout(Context context, int layoutId) {
        remoteViews = new RemoteViews(context.getPackageName(), layoutId);
    }

    /**
     * Builds the real view from the RemoteViews, or applies their actions again to the one built
     * before, then measures it.
     */
    public void attach(Context context) {
        if (view == null) {
            view = remoteViews.apply(context, null);
        } else {
            remoteViews.reapply(context, view);
        }
        measure();
    }

    /**
     * Attaches, and scales the text sizes given from now on.
     */
    public void attach(Context context, float scale) {
        this.scale = scale;
        attach(context);
    }

    /**
     * Starts a render: no text sizes yet, and the view loading.
     */
    public void prepare() {
        textSizes.clear();
        setLoading(true);
    }

    public View getView() {
        return view;
    }

    /**
     * The real view stays invisible while it is loading.
     */
    public void setLoading(boolean loading) {
        view.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * While measuring, the view is only measured; after, it is also laid out at its measured size,
     * ready to be drawn.
     */
    public void setMeasuring(boolean measuring) {
        this.measuring = measuring;
        measure();
    }

    private void measure() {
        final int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unbounded, unbounded);
        if (!measuring) {
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    /**
     * Sets a text size in pixels, times the scale; the renderer applies them once its passes are
     * done.
     */
    public void setTextSize(int viewId, float size) {
        textSizes.put(viewId, size * scale);
    }

    public Map<Integer, Float> getTextSizes() {
        return textSizes;
    }
}
