package com.nordafen.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.provider.FontsContractCompat;

import java.io.File;
import java.util.Map;

public class FontManager {
    public static class FontInfo {
        public int type;
        public String name;
        public int style;

        public static FontInfo find(String font) { throw new UnsupportedOperationException("TODO"); }
    }

    public static void load(Context context, File file, FontsContractCompat.FontRequestCallback callback) { throw new UnsupportedOperationException("TODO"); }

    public static Map<String, Typeface> getTypefaces() { throw new UnsupportedOperationException("TODO"); }
}
