package net.sqlcipher;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils: only InsertHelper, handed on to
 * android.database.DatabaseUtils.InsertHelper.
 */
public class DatabaseUtils {

    @SuppressWarnings("deprecation")
    public static class InsertHelper {
        private final android.database.DatabaseUtils.InsertHelper helper;

        public InsertHelper(SQLiteDatabase db, String tableName) {
            helper = new android.database.DatabaseUtils.InsertHelper(db.unwrap(), tableName);
        }

        public long insert(ContentValues values) { return helper.insert(values); }

        public long replace(ContentValues values) { return helper.replace(values); }

        public void close() { helper.close(); }
    }
}
