/*
 * Holds the constants for the push-message store: database and table names, schema version and
 * provider authority, and, in UserTableMetaData, the column names, content URI and default sort
 * order.
 */
package com.velmevik.meiye.JPush;

import android.net.Uri;
import android.provider.BaseColumns;

public class PushProviderData {
    public static final String DATABASE_NAME = "PushProvider.db";
    public static final String TABLE_NAME = "message";
    public static final int DATABASE_VERSION = 1;
    public static final String AUTHORITIES = "com.velmevik.meiye.PushProvider";

    /**
     * Inherits _ID from BaseColumns, which the helper uses as the auto-increment primary key.
     */
    public static final class UserTableMetaData implements BaseColumns {
        public static final String USER_NAME = "user";
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITIES + "/" + TABLE_NAME);
        public static final String MESSAGE = "message";
        public static final String DATE = "date";
        /**
         * Lists the newest rows first, by descending id.
         */
        public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
}
