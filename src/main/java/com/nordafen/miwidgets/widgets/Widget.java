package com.nordafen.miwidgets.widgets;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.Locale;

public class Widget {
    public enum Type {
        CLOCK,
    }

    /** Text style bits: bold and italic share Typeface's values. */
    public static final int TEXT_BOLD = Typeface.BOLD;
    public static final int TEXT_ITALIC = Typeface.ITALIC;
    public static final int TEXT_UNDERLINE = 4;
    public static final int TEXT_UPPERCASE = 8;

    /**
     * Applies text style bits to a text: upper case in the locale's rules, then bold, italic and
     * underline spans over the whole text.
     */
    public static SpannableString formatText(CharSequence text, int style, Locale locale) {
        String value = text.toString();
        if ((style & TEXT_UPPERCASE) != 0) {
            value = value.toUpperCase(locale);
        }
        SpannableString result = new SpannableString(value);
        int typeface = style & (TEXT_BOLD | TEXT_ITALIC);
        if (typeface != 0) {
            result.setSpan(new StyleSpan(typeface), 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if ((style & TEXT_UNDERLINE) != 0) {
            result.setSpan(new UnderlineSpan(), 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
