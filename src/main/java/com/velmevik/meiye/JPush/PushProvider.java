/*
 * A content provider over PushDataBaseHelper's table. query reads that table with the caller's
 * projection, selection and arguments. insert passes the values to helper.add and answers with a
 * URI built from the id that add returns. The uri argument is never read by any method, so every
 * URI reaches the same table.
 */
package com.velmevik.meiye.JPush;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velmevik.meiye.JPush.PushProviderData.UserTableMetaData;

/**
 * Push messages stored by PushDataBaseHelper, at PushProviderData.AUTHORITIES. Only insert and
 * query are supported.
 */
public class PushProvider extends ContentProvider {

    private PushDataBaseHelper helper;

    @Override
    public boolean onCreate() {
        // The helper is created once here, and every later query and insert shares it.
        helper = new PushDataBaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows are never grouped or filtered by having, and a null sortOrder falls back to
        // DEFAULT_SORT_ORDER.
        return helper.getReadableDatabase().query(PushProviderData.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder == null ? UserTableMetaData.DEFAULT_SORT_ORDER : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id that helper.add returns becomes the last path segment, so an id of 7 yields
        // CONTENT_URI/7.
        return ContentUris.withAppendedId(UserTableMetaData.CONTENT_URI, helper.add(values));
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
