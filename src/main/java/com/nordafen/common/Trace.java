package com.nordafen.common;

import android.util.Log;

/**
 * Verbose trace of the rendering steps.
 */
public class Trace {
    public static void log(String message) {
        Log.v("Trace", message);
    }
}
