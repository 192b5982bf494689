/*
 * Exposes the comments attached to one resource of a gathering, addressed as
 * gatherings/{gathering}/comments/{plural kind}/{resource id}. Queries and deletes both turn the
 * plural path segment into the singular kind stored in the table and restrict rows by kind and
 * resource_id. The two conversions are written separately and must stay in step.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

public class CommentProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events" + ".CommentProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId, String kind, long resourceId) {
        Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY +
                "/gatherings/" + gatheringId + "/comments");
        // Gathering 4, kind "events" and resource 9 give .../gatherings/4/comments/events/9.
        return ContentUris.appendId(uri.buildUpon().appendPath(kind), resourceId).build();
    }

    static {
        // This is the only pattern, so any other URI fails to match.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/comments/*/#", 1);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution execution) {
        super.prepareQuery(execution);

        if(execution.getUriMatch() == 1) {
            String resourceId = execution.getUri().getLastPathSegment();
            // The segments are gatherings, id, comments, kind and resource id, so index 3 is the
            // kind.
            String kind = execution.getUri().getPathSegments().get(3);
            // path segment is the plural resource name; the kind column holds the singular
            if(kind.equals("news_stories")) {
                kind = "news_story";
            } else {
                // Drops the trailing letter, so "events" becomes "event"; irregular plurals need
                // their own branch like news_stories above.
                kind = kind.substring(0, kind.length() - 1);
            }
            execution.appendWhere(getPrimaryTableName() + ".kind = " + DatabaseUtils.sqlEscapeString(kind));
            execution.appendWhere(getPrimaryTableName() + ".resource_id = '" + resourceId + "'");

        }

    }

    @Override
    int delete(int uriMatch, Uri uri, String selection, String[] selectionArgs) {

        // Deletes bypass the base class and run directly on the gathering's database with the
        // built where clause. The caller's selection is ANDed in parentheses so its own OR terms
        // cannot widen the match.
        if(uriMatch == 1) {
            String resourceId = uri.getLastPathSegment();
            String kind = uri.getPathSegments().get(3);
            if(kind.equals("news_stories")) {
                kind = "news_story";
            } else {
                kind = kind.substring(0, kind.length() - 1);
            }
            String where = getPrimaryTableName() + ".kind = " + DatabaseUtils.sqlEscapeString(kind);
            where += " AND " + getPrimaryTableName() + ".resource_id = '" + resourceId + "'";

            if(!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }

            return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), where, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }


    @Override
    String getPrimaryTableName() {
        return "comments";
    }
}
