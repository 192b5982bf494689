/*
 * Converts a location from JSON into a LocationProvider row. It folds street, city, state and zip
 * into one display address and splits the coordinate list into latitude and longitude columns.
 * Record.toContentValues calls buildAddress, and getContentUri routes every record to the
 * gathering's location URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LocationProvider;

import java.util.List;

public class LocationMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        Integer map_id;
        String name;
        String street;
        String city;
        String state;
        String zip;
        java.util.List<Double> coordinates;
        String url;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(7);
            values.put("_id", id);
            values.put("map_id", map_id);
            values.put("name", name);
            values.put("address", buildAddress());
            values.put("url", url);
            // coordinates is read as a pair, latitude at index 0 and longitude at index 1, so it
            // needs at least two entries. With no list, both columns are omitted.
            if (coordinates != null) {
                values.put("latitude", coordinates.get(0));
                values.put("longitude", coordinates.get(1));
            }
            return values;
        }

        /**
         * Returns null when all four parts are empty; otherwise the street goes on the first line
         * and "city, state zip" on the second. For street "10 Elm", no city, state "CA" and zip
         * "90001" it yields "10 Elm\n, CA 90001". With only city "Austin" it yields "Austin".
         */
        String buildAddress() {
            if (TextUtils.isEmpty(street) && TextUtils.isEmpty(city) &&
                    TextUtils.isEmpty(state) && TextUtils.isEmpty(zip)) {
                return null;
            }
            final boolean hasCityStateZip = !TextUtils.isEmpty(city) ||
                    !TextUtils.isEmpty(state) || !TextUtils.isEmpty(zip);
            final StringBuilder result = new StringBuilder();
            if (!TextUtils.isEmpty(street)) result.append(street);
            // The newline is added only when there is both a street and some city, state or zip
            // part, so a lone line never gets a trailing or leading break.
            if (result.length() > 0 && hasCityStateZip) result.append("\n");
            if (hasCityStateZip) {
                if (!TextUtils.isEmpty(city)) result.append(city);
                if (!TextUtils.isEmpty(state) || !TextUtils.isEmpty(zip)) result.append(",");
                if (!TextUtils.isEmpty(state)) { result.append(" "); result.append(state); }
                if (!TextUtils.isEmpty(zip)) { result.append(" "); result.append(zip); }
            }
            return result.toString();
        }

    }

    public LocationMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return LocationProvider.getContentUri(gathering.getId());
    }

}
