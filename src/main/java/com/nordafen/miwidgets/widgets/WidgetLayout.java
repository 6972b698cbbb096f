package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Map;

public class WidgetLayout {
    public final RemoteViews remoteViews;

    public WidgetLayout(Context context, int layoutId) {
        remoteViews = new RemoteViews(context.getPackageName(), layoutId);
    }

    public void attach(Context context) { throw new UnsupportedOperationException("TODO"); }

    public void attach(Context context, float scale) { throw new UnsupportedOperationException("TODO"); }

    public void prepare() { throw new UnsupportedOperationException("TODO"); }

    public View getView() { throw new UnsupportedOperationException("TODO"); }

    public void setLoading(boolean loading) { throw new UnsupportedOperationException("TODO"); }

    public void setMeasuring(boolean measuring) { throw new UnsupportedOperationException("TODO"); }

    public Map<Integer, Float> getTextSizes() { throw new UnsupportedOperationException("TODO"); }
}
