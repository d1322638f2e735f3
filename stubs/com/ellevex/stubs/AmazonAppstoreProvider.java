/*
 * Stand-in for the Amazon Appstore's user age data provider, which these machines lack. Register
 * one instance under each authority; it keeps the record inserted for each testOption (none for
 * production) and answers a query with that record as a one-row cursor, or an empty cursor.
 */
package com.ellevex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AmazonAppstoreProvider extends ContentProvider {
    private final Map<String, ContentValues> records = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        records.put(uri.getQueryParameter("testOption"), new ContentValues(values));
        return uri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues record = records.get(uri.getQueryParameter("testOption"));
        if (record == null) {
            return new MatrixCursor(new String[0]);
        }
        String[] columns = record.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : columns) {
            row.add(record.get(column));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
