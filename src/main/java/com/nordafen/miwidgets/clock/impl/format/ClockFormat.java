package com.nordafen.miwidgets.clock.impl.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The SimpleDateFormat patterns of the clock elements, after the widget's hours settings.
 */
public class ClockFormat {
    /**
     * Hours and minutes, with the AM/PM marker on a 12-hour clock.
     */
    public static String formatTime(boolean use24Hour, boolean leadingZero, Locale locale) {
        return format(use24Hour ? "H:mm" : "h:mm a", use24Hour, leadingZero, locale);
    }

    /**
     * The locale's medium date, which has no hours.
     */
    public static String formatDate(boolean use24Hour, boolean leadingZero, Locale locale) {
        return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern();
    }

    /**
     * Rewrites each hours field of a pattern (a run of h, H, k or K outside quotes) as 24-hour H
     * or 12-hour h, doubled for a leading zero. Example: "hh:mm" on a 24-hour clock without
     * leading zero gives "H:mm".
     */
    public static String format(String pattern, boolean use24Hour, boolean leadingZero, Locale locale) {
        final String hours = use24Hour ? (leadingZero ? "HH" : "H") : (leadingZero ? "hh" : "h");
        StringBuilder result = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && "hHkK".indexOf(c) >= 0) {
                while (i + 1 < pattern.length() && pattern.charAt(i + 1) == c) {
                    i++;
                }
                result.append(hours);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public static String getLocaleTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
