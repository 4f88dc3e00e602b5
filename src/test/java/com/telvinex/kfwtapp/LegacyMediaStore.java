package com.telvinex.kfwtapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as an app that targets SDK 28 sees it (legacy storage: the _data path
 * may be written); Robolectric's own refuses _data. Rows are read back by id.
 */
public final class LegacyMediaStore extends ContentProvider {
    /**
     * Static so a test can read back what the app inserted. Cleared in onCreate, so each test's
     * provider starts empty. Row ids are 1-based list positions.
     */
    public static final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        // The new row's id is its 1-based position: the first insert returns <uri>/1, which query
        // reads from rows.get(0).
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        int id = (int) ContentUris.parseId(uri);
        // An id outside 1..rows.size() gives an empty cursor with the asked columns rather than an
        // error.
        if (id >= 1 && id <= rows.size()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column that was never stored comes back as null.
                row[i] = rows.get(id - 1).get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
