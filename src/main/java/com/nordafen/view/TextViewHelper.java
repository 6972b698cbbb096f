package com.nordafen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class TextViewHelper {
    /**
     * Shows a text that may hold simple HTML, with working links.
     */
    public static void setText(Context context, TextView view, String text) {
        view.setText(Html.fromHtml(text));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws a view into a new bitmap of its size, or gives null when it has none. With measure, the
     * view is first measured within width and height (0 leaves a side unbounded) and laid out.
     */
    public static Bitmap toBitmap(View view, boolean measure, int width, int height) {
        if (measure) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(height, height > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
