package com.nordafen.util;

public class ClockUtil {
    /**
     * Null-safe string equality: two nulls are equal.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
