/*
 * Shows the time of the next alarm clock as text through the inherited text element, plus a small
 * clock-face icon drawn into a bitmap. On layout pass 0 the icon view follows the text's
 * visibility, and when shown, this object is handed as a BitmapSource to the request's bitmap
 * manager. Icon size and stroke come from the text size, render scale and the alarm icon settings.
 * getKey and render use the same helpers, so the key covers every input of the drawing.
 */
package com.nordafen.miwidgets.elements;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.nordafen.miwidgets.bitmaps.BitmapSource;
import com.nordafen.miwidgets.clock.ClockWidgetPreferences;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import java.util.Date;

/**
 * The next alarm's time, after an alarm clock icon drawn in the element's color: a ring whose
 * stroke follows the icon weight, at the text size times the icon scale.
 */
public class AlarmElement extends TextElement implements BitmapSource {
    /**
     * View id of the icon image, which is shown or hidden together with the text.
     */
    private final int iconId;

    public AlarmElement(int no, int viewId, int iconId, float size) {
        // The format "" makes the text element use the time pattern when the text format is empty,
        // and a swap view id of 0 means there is no swap view.
        super(no, viewId, 0, size, "");
        this.iconId = iconId;
    }

    @Override
    protected Date getTime(WidgetRenderer.RenderRequest request) {
        // getNextAlarmClock exists only from Lollipop on; a null time makes isVisible false, which
        // hides both the text and the icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        AlarmManager.AlarmClockInfo alarm = ((AlarmManager) request.context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        // With no alarm set, the time is also null and the element hides.
        return alarm == null ? null : new Date(alarm.getTriggerTime());
    }

    @Override
    public void apply(WidgetRenderer.RenderRequest request, int pass) {
        super.apply(request, pass);
        // The icon is set only on layout pass 0, because super.apply already handles the font pass
        // -1 and returns.
        if (pass == 0) {
            final boolean visible = isVisible(request);
            request.view.remoteViews.setViewVisibility(iconId, visible ? View.VISIBLE : View.GONE);
            if (visible) {
                request.getBitmapManager(true).loadInto(request.view.remoteViews, this, new int[]{iconId}, request.startTime);
            }
        }
    }

    private int getIconSize(WidgetRenderer.RenderRequest request) {
        // getTextSize already includes the font scale. Example: a text size of 40 px, scale 1 and
        // icon scale 0.5 give a 20 px square icon.
        return Math.round(getTextSize(request) * request.getScale() * ((ClockWidgetPreferences) request.settings).getAlarmIconScale());
    }

    private float getStroke(WidgetRenderer.RenderRequest request) {
        // The stroke is a tenth of the icon size times the weight, so a 20 px icon at weight 1
        // gets a 2 px stroke.
        return getIconSize(request) / 10f * ((ClockWidgetPreferences) request.settings).getAlarmIconWeight();
    }

    @Override
    public String getKey(WidgetRenderer.RenderRequest request) {
        // The key holds every input of render, so any change of size, stroke or color gives a
        // different key.
        return "alarm" + no + "_" + getIconSize(request) + "_" + getStroke(request) + "_" + Integer.toHexString(request.getColor(no));
    }

    @Override
    public Bitmap render(WidgetRenderer.RenderRequest request) {
        final int size = getIconSize(request);
        final float stroke = getStroke(request);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(request.getColor(no));
        final float center = size / 2f;
        Canvas canvas = new Canvas(bitmap);
        // Using the full stroke as the inset keeps the ring's line, which is centered on the
        // radius, inside the bitmap with a margin.
        canvas.drawCircle(center, center, center - stroke, paint);
        // The hands at ten past ten.
        canvas.drawLine(center, center, center, stroke * 2.5f, paint);
        // This hand runs right from the center and the one above it runs up; both end 2.5 strokes
        // from the bitmap edge, inside the ring.
        canvas.drawLine(center, center, size - stroke * 2.5f, center, paint);
        return bitmap;
    }
}
