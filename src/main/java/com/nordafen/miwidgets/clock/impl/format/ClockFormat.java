package com.nordafen.miwidgets.clock.impl.format;

import java.util.Locale;

public class ClockFormat {
    public static String formatTime(boolean use24Hour, boolean leadingZero, Locale locale) { throw new UnsupportedOperationException("TODO"); }

    public static String formatDate(boolean use24Hour, boolean leadingZero, Locale locale) { throw new UnsupportedOperationException("TODO"); }

    public static String format(String pattern, boolean use24Hour, boolean leadingZero, Locale locale) { throw new UnsupportedOperationException("TODO"); }

    public static String getLocaleTag(Locale locale) { throw new UnsupportedOperationException("TODO"); }
}
