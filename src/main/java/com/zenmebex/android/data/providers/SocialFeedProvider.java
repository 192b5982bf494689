/*
 * Reads and deletes feed entries that belong to a single owner, for example one post or one user.
 * The owner type and owner id come from the URI: the plural type segment loses its final letter
 * and its single quotes are doubled, and the two values become SQL string literals in the filter.
 * Queries add both filters after the base preparation; deletes build the same filter and join the
 * caller's where clause onto it with AND.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

public class SocialFeedProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.SocialFeedProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The wildcard segment is the plural owner type, followed by the owner id
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_feed/*/#", 1);
    }

    public static Uri getContentUri(long gatheringId, String kind, long localId) {
        // appendPath encodes the kind segment, and appendId adds the owner id, so (3, "posts", 42)
        // gives .../gatherings/3/social_feed/posts/42.
        Uri.Builder builder = Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_feed").buildUpon();
        builder.appendPath(kind);
        ContentUris.appendId(builder, localId);
        return builder.build();
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "social_feed";
    }

    @Override
    void prepareQuery(QueryExecution query) {
        super.prepareQuery(query);
        if (query.getUriMatch() == 1) {
            String ownerId = query.getUri().getLastPathSegment();
            // Path segments here are gatherings, the gathering id, social_feed, the plural type
            // and the id, so index 3 is the type, for example "posts".
            String pluralOwnerType = query.getUri().getPathSegments().get(3);
            // Drop the trailing plural "s" to get the owner type
            String ownerType = pluralOwnerType.substring(0, pluralOwnerType.length() - 1).replace("'", "''");
            query.appendWhere(getPrimaryTableName() + ".owner_type = '" + ownerType + "'");
            // The owner id segment matched '#', so it contains only digits.
            query.appendWhere(getPrimaryTableName() + ".owner_id = '" + ownerId + "'");
        }
    }

    @Override
    int delete(int uriMatch, Uri uri, String where, String[] selectionArgs) {
        switch (uriMatch) {
            case 1:
                String ownerId = uri.getLastPathSegment();
                String pluralOwnerType = uri.getPathSegments().get(3);
                String ownerType = pluralOwnerType.substring(0, pluralOwnerType.length() - 1).replace("'", "''");
                where = getPrimaryTableName() + ".owner_type = '" + ownerType + "'" + " AND " + getPrimaryTableName() + ".owner_id = '" + ownerId + "'" + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                // selectionArgs bind only to placeholders in the caller's clause, because the
                // owner values are inlined as literals.
                return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), where, selectionArgs);
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
