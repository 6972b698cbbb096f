/*
 * Each instance fixes one tag at construction, and its four methods pass a message to the matching
 * android.util.Log level (d, i, w, e) under that tag.
 */
package com.nordafen.common.logging;

import android.util.Log;

/**
 * Tagged logging through android.util.Log.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
