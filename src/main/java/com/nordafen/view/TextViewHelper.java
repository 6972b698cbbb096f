package com.nordafen.view;

import android.content.Context;
import android.graphics.Bitmap;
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

    public static Bitmap toBitmap(View view, boolean measure, int width, int height) {
        throw new UnsupportedOperationException("TODO issue 3");
    }
}
