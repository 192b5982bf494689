/*
 * Offers a read-only list of everyone who can receive messages: attendees and members whose
 * receives_messages flag is 1, merged by a SQL union. Only the collection URI is matched, and
 * every write operation and single-item query throws UnsupportedOperationException. Both halves of
 * the union alias their columns to the same names, and these names are the ones that Columns
 * lists.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.data.UnionQueryExecution;

public class RecipientProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.RecipientProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/recipients", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://"+ AUTHORITY +"/gatherings/"+ gatheringId +"/recipients");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // Writes are refused here because the rows come from subqueries over attendees and members
        // and have no table of their own.
        throw new UnsupportedOperationException();
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    Cursor queryItem(QueryExecution query) {
        // Only the collection URI is registered, so single recipients cannot be addressed.
        throw new UnsupportedOperationException();
    }

    // Recipients are the union of message-receiving attendees and members
    @Override
    Cursor queryCollection(QueryExecution query) {
        // The caller's projection is applied to this aliased subquery, so it may only name _id,
        // name, kind, organization and title.
        query.appendFrom("(SELECT _id, full_name as name, 'attendee' as kind, organization, job_title as title FROM attendees WHERE receives_messages = 1)");
        // The member half reuses the caller's projection, so both sides of the union yield the
        // same columns in the same order, as SQL UNION requires.
        QueryExecution memberQuery = new UnionQueryExecution(query, query.getProjection());
        memberQuery.appendFrom("(SELECT _id, full_name as name, 'member' as kind, organization, job_title as title FROM members WHERE receives_messages = 1)");
        // The database is picked by the gathering id in the URI; a row's kind column tells
        // attendees from members.
        return query.unionQuery(getDatabase(getGatheringId(query.getUri())), memberQuery.buildQuery());
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
        throw new UnsupportedOperationException();
    }


    @Override
    String getPrimaryTableName() {
        // Returns null because there is no single table behind this provider.
        return null;
    }


    public interface Columns extends BaseColumns {

        public static final String NAME = "name";
        public static final String KIND = "kind";
        public static final String ORGANIZATION = "organization";
        public static final String TITLE = "title";
    }




}
