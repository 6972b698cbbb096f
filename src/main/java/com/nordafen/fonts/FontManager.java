package com.nordafen.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.provider.FontsContractCompat;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fonts by name. A font name is one of:
 * <ul>
 * <li>the name of a typeface loaded before (see getTypefaces): type 2;</li>
 * <li>a path to a font file, anything with a '/': type 0, loaded by load();</li>
 * <li>a system font family such as "sans-serif", "serif" or "monospace": type 1, normal style.</li>
 * </ul>
 */
public class FontManager {
    private static final Map<String, Typeface> typefaces = new LinkedHashMap<String, Typeface>();

    public static class FontInfo {
        public int type;
        public String name;
        public int style;

        public static FontInfo find(String font) {
            FontInfo info = new FontInfo();
            info.name = font;
            info.type = typefaces.containsKey(font) ? 2 : font.indexOf('/') >= 0 ? 0 : 1;
            info.style = Typeface.NORMAL;
            return info;
        }
    }

    /**
     * Loads a font file and keeps its typeface under the file's path.
     */
    public static void load(Context context, File file, FontsContractCompat.FontRequestCallback callback) {
        final Typeface typeface;
        try {
            typeface = Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            callback.onTypefaceRequestFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
            return;
        }
        typefaces.put(file.getPath(), typeface);
        callback.onTypefaceRetrieved(typeface);
    }

    /**
     * The typefaces loaded so far, by name.
     */
    public static Map<String, Typeface> getTypefaces() {
        return typefaces;
    }
}
