/*
 * Maps content URIs for a gathering's locations to the "locations" table and exposes the column
 * names callers use. After any change, it also notifies observers of that gathering's event and
 * exhibitor collections. This lets lists built on those URIs requery when location data changes.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class LocationProvider extends AbstractProvider {
    public static String AUTHORITY = "org.ncchca.gd.events.LocationProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations/#", 2);
    }

    /**
     * Column names of the locations table, with _ID inherited from BaseColumns; MAP_ID and ADDRESS
     * are the fields that meeting queries test to decide whether a location is mappable.
     */
    public interface Columns extends BaseColumns {
        String NAME = "name";
        String URL = "url";
        String ADDRESS = "address";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String MAP_ID = "map_id";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/locations");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }

    /**
     * The base notification runs first, then the event and exhibitor URIs for the same gathering
     * id taken from the changed URI. Exhibitor rows carry a location_id, so cursors registered on
     * those URIs see the change too.
     */
    @Override void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        getContentResolver().notifyChange(
            EventProvider.getContentUri(getGatheringId(uri)),
            null
        );
        getContentResolver().notifyChange(
            ExhibitorProvider.getContentUri(getGatheringId(uri)),
            null
        );
    }

    @Override String getPrimaryTableName() { return "locations"; }
}
