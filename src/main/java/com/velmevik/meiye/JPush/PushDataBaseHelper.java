/*
 * Keeps push messages in a local SQLite table. SQLiteOpenHelper calls onCreate to build the table
 * when the database is first opened, and add then inserts one row per call. Column names come from
 * PushProviderData.UserTableMetaData.
 */
package com.velmevik.meiye.JPush;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velmevik.meiye.JPush.PushProviderData.UserTableMetaData;

public class PushDataBaseHelper extends SQLiteOpenHelper {

    public PushDataBaseHelper(Context context) {
        // Schema version DATABASE_VERSION; onUpgrade is empty, so raising this number leaves the
        // existing table unchanged.
        super(context, PushProviderData.TABLE_NAME, null, PushProviderData.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has an auto-increment id, a required user column, an optional message column
        // and a required date column; 'if not exists' keeps a repeated run from failing.
        String createSql = "create table if not exists " + PushProviderData.TABLE_NAME + "(" +
                UserTableMetaData._ID + " integer primary key autoincrement not null," +
                UserTableMetaData.USER_NAME + " text not null," +
                UserTableMetaData.MESSAGE + " text," +
                UserTableMetaData.DATE + " interger not null" +
                ");";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Gets the writable database on each call and returns the new row id, or -1 if the insert
     * fails; keys in values should match the column names created in onCreate.
     */
    public long add(ContentValues values) {
        SQLiteDatabase database = getWritableDatabase();
        return database.insert(PushProviderData.TABLE_NAME, "", values);
    }
}
