/*
 * Draws element no's arc group as one bitmap: a stroked oval, a minutes arc, an inner hours arc
 * for the render's time, and a filled center dot. On layout pass 0 the view shows only while
 * element no's feature bit is on, and this object is then handed as a BitmapSource to the
 * request's bitmap manager. getKey and render share the same size, barrel, minutes and color
 * helpers. The key marks each hidden arc with '-', so switching an arc on or off changes the key.
 */
package com.nordafen.miwidgets.elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.nordafen.common.Dimensions;
import com.nordafen.miwidgets.bitmaps.BitmapSource;
import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import java.util.Calendar;

/**
 * The arc decorations of element no: a dot in its own color, the full circle (no + 1), the
 * minutes arc (no + 2) and, inside, the hours arc (no + 3), each shown by its flag. The barrel
 * factor widens (above 0) or narrows (below 0) the circle into an oval.
 */
public class ArcElement implements WidgetElement, BitmapSource {
    /**
     * Element number of the dot; the three arcs use the next three numbers for their feature bits
     * and colors.
     */
    public final int no;
    private final int viewId;

    public ArcElement(int no, int viewId) {
        this.no = no;
        this.viewId = viewId;
    }

    @Override
    public void apply(WidgetRenderer.RenderRequest request, int pass) {
        if (pass == 0) {
            final boolean visible = request.hasFeature(ClockWidget.elementBits(no));
            request.view.remoteViews.setViewVisibility(viewId, visible ? View.VISIBLE : View.GONE);
            if (visible) {
                request.getBitmapManager(true).loadInto(request.view.remoteViews, this, new int[]{viewId}, request.startTime);
            }
        }
    }

    private float getSize(WidgetRenderer.RenderRequest request) {
        // The size is 96 dp at scale 1, times the render scale and element no's font scale; the
        // bitmap is square before the barrel factor applies.
        return Dimensions.dpToPx(96f) * request.getScale() * request.getFontScale(no);
    }

    private float getBarrel(WidgetRenderer.RenderRequest request) {
        // Renders with default values ignore the stored factor and draw a plain circle.
        return request.hasFlag(ClockWidget.FEATURE_BARREL) && !request.useDefaults ? request.settings.getPreferences().getFloat("barrelFactor", 0f) : 0f;
    }

    /**
     * Whether arc i (1 to 3) shows.
     */
    private boolean hasArc(WidgetRenderer.RenderRequest request, int i) {
        return request.hasFeature(ClockWidget.elementBits(no + i));
    }

    private int getMinutes(WidgetRenderer.RenderRequest request) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(request.startTime);
        // HOUR is the 12-hour field, so the count runs from 0 to 719 over twelve hours. Example:
        // 3:20 pm gives 3 * 60 + 20 = 200.
        return time.get(Calendar.HOUR) * 60 + time.get(Calendar.MINUTE);
    }

    @Override
    public String getKey(WidgetRenderer.RenderRequest request) {
        // The minutes are part of the key, so the bitmap key changes every minute.
        StringBuilder key = new StringBuilder("arc" + no + "_" + getSize(request) + "_" + getBarrel(request) + "_" + getMinutes(request));
        for (int i = 0; i <= 3; i++) {
            // Index 0 is the dot, which is always drawn, so its color is always keyed. An arc that
            // is off writes '-' in place of its color, so changing its color has no effect on the
            // key.
            key.append('_').append(i > 0 && !hasArc(request, i) ? "-" : Integer.toHexString(request.getColor(no + i)));
        }
        return key.toString();
    }

    @Override
    public Bitmap render(WidgetRenderer.RenderRequest request) {
        final float size = getSize(request);
        final float barrel = getBarrel(request);
        // The stroke is a twelfth of the size; the oval margin, the inner inset and the dot radius
        // are all measured in strokes.
        final float stroke = size / 12f;
        final int minutes = getMinutes(request);
        // Example: size 120 and barrel 0.25 give a 150 by 90 bitmap; a negative factor makes the
        // bitmap taller than wide.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(size * (1f + barrel)), Math.round(size * (1f - barrel)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The oval keeps one stroke from each edge, so the centered stroke line stays inside the
        // bitmap.
        RectF oval = new RectF(stroke, stroke, bitmap.getWidth() - stroke, bitmap.getHeight() - stroke);
        if (hasArc(request, 1)) {
            paint.setColor(request.getColor(no + 1));
            canvas.drawOval(oval, paint);
        }
        if (hasArc(request, 2)) {
            paint.setColor(request.getColor(no + 2));
            // The arc starts at 12 o'clock (-90 degrees) and sweeps 6 degrees per minute. Example:
            // 200 minutes leaves 20 after % 60, which sweeps 120 degrees.
            canvas.drawArc(oval, -90f, minutes % 60 * 6f, false, paint);
        }
        // The hours arc sits one and a half strokes inside the outer ring, which leaves half a
        // stroke of gap between the two lines.
        oval.inset(stroke * 1.5f, stroke * 1.5f);
        if (hasArc(request, 3)) {
            paint.setColor(request.getColor(no + 3));
            // At half a degree per minute, twelve hours cover 360 degrees. Example: 200 minutes
            // sweeps 100 degrees.
            canvas.drawArc(oval, -90f, minutes / 2f, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(request.getColor(no));
        // The dot is drawn last, on top of the arcs, with a radius of one stroke at the oval's
        // center.
        canvas.drawCircle(oval.centerX(), oval.centerY(), stroke, paint);
        return bitmap;
    }
}
