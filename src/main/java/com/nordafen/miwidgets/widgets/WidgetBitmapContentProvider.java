package com.nordafen.miwidgets.widgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class WidgetBitmapContentProvider extends ContentProvider {
    public static final long MAX_BYTES = 1000000;
    public static final Uri DEFAULT_URI = Uri.parse("content://com.nordafen.miwidgets.clock.divided.bitmaps/none");

    public static File getFile(String key) { throw new UnsupportedOperationException("TODO"); }

    public static Uri getUri(Context context, File file) { throw new UnsupportedOperationException("TODO"); }

    public static Uri store(Context context, Bitmap bitmap, String key, Object extra) throws IOException { throw new UnsupportedOperationException("TODO"); }

    public static Uri fetch(Context context, String key, Object extra) { throw new UnsupportedOperationException("TODO"); }

    @Override public boolean onCreate() { throw new UnsupportedOperationException("TODO"); }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { throw new UnsupportedOperationException("TODO"); }
    @Override public String getType(Uri uri) { throw new UnsupportedOperationException("TODO"); }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("TODO"); }
    @Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException("TODO"); }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException("TODO"); }
}
