/*
 * Serves the events_surveys table for one gathering, with collection and item URIs under
 * gatherings/<id>/events_surveys. Any change reported here is also sent to the gathering's
 * EventProvider collection, so observers of that collection are told of survey changes too.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;

public final class EventSurveyProvider extends AbstractProvider
{
    //  Constants
    public static String AUTHORITY = "org.ncchca.gd.events.EventSurveyProvider";

    //  Table Configuration
    @Override
    String getPrimaryTableName()
    {
        return "events_surveys";
    }

    //  UriMatchers
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys", 1);
        // Code 2 matches a numeric item path such as gatherings/7/events_surveys/12, while
        // getContentUri only builds the collection form.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys/#", 2);
    }

    // Uris
    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_surveys");
    }

    //  Notifier
    @Override
    void notifyChange(int matchCode, Uri uri)
    {
        super.notifyChange(matchCode, uri);

        // notify associated events
        getContentResolver()
                .notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }
}
