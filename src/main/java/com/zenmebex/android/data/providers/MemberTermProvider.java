/*
 * Maps content URIs for member-term link rows of a gathering to the "members_terms" table and
 * passes any change on to that gathering's members URI.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class MemberTermProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.MemberTermProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members_terms", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/members_terms");
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        // Member queries read members_terms through their category term subqueries and group
        // joins, so cursors on the members URI must requery when these rows change.
        getContentResolver().notifyChange(MemberProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override String getPrimaryTableName() { return "members_terms"; }
}
