/*
 * Serves the infos table for one gathering, with a collection URI and an item URI for a single
 * info row. The two getContentUri overloads build exactly the paths the matcher registers as codes
 * 1 and 2.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class InfoProvider extends AbstractProvider {
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.InfoProvider";


    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "infos";
    }


    // UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/infos", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/infos/#", 2);
    }

    //  Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/infos");
    }

    public static Uri getContentUri(long gatheringId, long infoId)
    {
        // e.g. gathering 5 and info 8 give .../gatherings/5/infos/8.
        return ContentUris.withAppendedId(getContentUri(gatheringId), infoId);
    }
}
