package com.nordafen.miwidgets.widgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves the widget bitmaps that are too large to send inline: each is stored as a file named by
 * its key, and the launcher opens it by Uri.
 */
public class WidgetBitmapContentProvider extends ContentProvider {
    public static final long MAX_BYTES = 1000000;
    public static final Uri DEFAULT_URI = Uri.parse("content://com.nordafen.miwidgets.clock.divided.bitmaps/none");

    /**
     * Set by the provider's onCreate, or by the first store.
     */
    private static File directory;

    private static void setDirectory(Context context) {
        directory = new File(context.getCacheDir(), "bitmaps");
        directory.mkdirs();
    }

    public static File getFile(String key) {
        return new File(directory, key);
    }

    public static Uri getUri(Context context, File file) {
        return DEFAULT_URI.buildUpon().path(file.getName()).build();
    }

    /**
     * Writes the bitmap as a PNG file under its key.
     */
    public static Uri store(Context context, Bitmap bitmap, String key, Object extra) throws IOException {
        setDirectory(context);
        FileOutputStream out = new FileOutputStream(getFile(key));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return fetch(context, key, extra);
    }

    /**
     * The Uri of a stored key. The extra goes into the Uri, so that a new render of the same key
     * reads as a new image.
     */
    public static Uri fetch(Context context, String key, Object extra) {
        return getUri(context, getFile(key)).buildUpon().appendQueryParameter("v", String.valueOf(extra)).build();
    }

    @Override public boolean onCreate() {
        setDirectory(getContext());
        return true;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(new File(uri.getLastPathSegment()).getName()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // Files are only read as streams: there is no type, and nothing to query, insert, delete or
    // update.
    @Override public String getType(Uri uri) { return null; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
