/*
 * Serves the leads table for one gathering and adds a third way to address a lead, by its
 * lead_code text, next to the collection and numeric id paths. query routes code URIs to
 * queryItem, which filters on lead_code instead of _id, and update turns a code URI into a
 * lead_code = ? argument before handing the base class code 1. Deletes pass the caller's where
 * through addDirtyAtCondition.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.util.ArrayUtils;

public class LeadProvider extends AbstractProvider {
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.LeadProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "leads";
    }

    //  UriMatchers
    public static final int LEAD_CODE = 3;
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/leads", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/leads/#", 2);
        // '*' matches one text segment, so the code must fit in one segment; getContentUri encodes
        // it so a slash or space stays inside that segment.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/leads/code/*", LEAD_CODE);
    }

    // Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/leads");
    }

    public static Uri getContentUri(long gatheringId, long leadId)
    {
        return ContentUris.withAppendedId(getContentUri(gatheringId), leadId);
    }

    public static Uri getContentUri(long gatheringId, String leadCode)
    {
        // e.g. code 'AB 12' becomes .../leads/code/AB%2012, and getLastPathSegment later returns
        // it decoded.
        return getContentUri(gatheringId).buildUpon()
                .appendPath("code").appendEncodedPath(Uri.encode(leadCode)).build();
    }

    @Override
    Cursor query(QueryExecution query)
    {
        // Only code URIs need the override; other codes go to the base query.
        switch (query.getUriMatch())
        {
            case LEAD_CODE:
                return queryItem(query);
            default:
                return super.query(query);
        }
    }

    @Override
    Cursor queryItem(QueryExecution query)
    {
        prepareQuery(query);
        if (query.isUriMatch(LEAD_CODE))
        {
            String leadCode = query.getUri().getLastPathSegment();
            // The decoded code is quoted with sqlEscapeString, so a quote stays literal, e.g.
            // O'Neil becomes 'O''Neil'.
            query.appendWhere(getPrimaryTableName() + ".lead_code = " + DatabaseUtils.sqlEscapeString(leadCode));
        }
        else
        {
            // For other codes the last segment is taken as the numeric _id.
            query.appendWhere(getPrimaryTableName() + "._id = " + query.getUri().getLastPathSegment());
        }

        final Cursor cursor = query.query(getDatabase(getGatheringId(query.getUri())));

        cursor.setNotificationUri(getContentResolver(), query.getUri());
        return cursor;
    }

    @Override
    int update(int uriMatch, Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        String newWhere = where;
        String[] newWhereArgs = whereArgs;
        if (uriMatch == LEAD_CODE)
        {
            // The code is bound last to match the ? appended last, e.g. where 'status = ?' with
            // {'new'} becomes '(status = ?) AND lead_code = ?' with {'new', code}.
            newWhereArgs = (whereArgs == null) ? new String[]{uri.getLastPathSegment()} : ArrayUtils.append(whereArgs, uri.getLastPathSegment());
            newWhere = (where == null ? "" : "(" + where + ") AND ") + "lead_code = ?";
        }

        // Code URIs reach the base update as collection code 1 carrying the lead_code filter;
        // other codes keep their own value.
        return super.update((uriMatch == LEAD_CODE) ? 1 : uriMatch, uri, values, newWhere, newWhereArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
        // Applies addDirtyAtCondition at the public entry point, before any URI matching.
        return super.delete(uri, addDirtyAtCondition(where), whereArgs);
    }
}
