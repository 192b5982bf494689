/*
 * Maps the single member_profile URI of a gathering to the "member_profile" table; only the
 * collection form (code 1) is registered, with no per-row id URI.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class MemberProfileProvider extends AbstractProvider {

    public static String AUTHORITY = "org.ncchca.gd.events.MemberProfileProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/member_profile", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/member_profile");
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "member_profile"; }
}
