/*
 * Serves the exhibitor_videos table for one gathering through a single collection URI,
 * gatherings/<id>/exhibitor_videos.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorVideoProvider extends AbstractProvider
{
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.ExhibitorVideoProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "exhibitor_videos";
    }

    //  UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    static
    {
        // Code 1 is the only registered path; item URIs do not match.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitor_videos", 1);
    }

    //  Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitor_videos");
    }

    //  Notifier
    @Override
    void notifyChange(int matchCode, Uri uri)
    {
        // The override only delegates to the base notifier, so unlike the term provider no
        // ExhibitorProvider observers are told of video changes.
        super.notifyChange(matchCode, uri);
    }
}
