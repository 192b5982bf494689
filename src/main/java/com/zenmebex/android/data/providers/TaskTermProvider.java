/*
 * Exposes the gathering's tasks_terms link table. After the base change notification it also
 * notifies the task collection URI, because task columns such as the category term lists are
 * computed from tasks_terms rows.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class TaskTermProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.TaskTermProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks_terms", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tasks_terms");
    }

    @Override
    UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        getContentResolver().notifyChange(TaskProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() { return "tasks_terms"; }
}
