/*
 * Keeps one ETag per resource URL path in the resource_etags table of this gathering's database,
 * which each call obtains from GatheringDatabaseOpenHelper by gathering id.
 */
package com.zenmebex.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenmebex.android.data.GatheringDatabaseOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class ResourceETagStore {
    final Context context;
    final long gatheringId;

    public ResourceETagStore(Context context, long gatheringId) {
        this.context = context;
        this.gatheringId = gatheringId;
    }

    public void remove(String resourceUrlPath) {
        getDatabase().delete("resource_etags", "resource_id = ?", new String[] { resourceUrlPath });
    }

    /**
     * Returns null when no ETag is stored for the path; otherwise it returns the first matching
     * row's value.
     */
    public String get(String resourceUrlPath) {
        Cursor cursor = getDatabase().rawQuery("SELECT etag FROM resource_etags WHERE resource_id = ?", new String[] { resourceUrlPath });
        String etag = null;
        if(cursor.moveToFirst()) {
            etag = cursor.getString(0);
        }
        cursor.close();
        return etag;
    }

    /**
     * Deletes any existing row first, so repeated puts for the same path leave one row instead of
     * piling up.
     */
    public void put(String resourceUrlPath, String etag) {
        remove(resourceUrlPath);
        ContentValues values = new ContentValues(2);
        values.put("resource_id", resourceUrlPath);
        values.put("etag", etag);
        getDatabase().insert("resource_etags", null, values);
    }

    SQLiteDatabase getDatabase() {
        return GatheringDatabaseOpenHelper.getDatabase(context, gatheringId);
    }
}
