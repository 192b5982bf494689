/*
 * Copies a map definition from JSON straight into a MapProvider row for the gathering, one column
 * per field with no conversion. getContentUri always returns the gathering's map URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MapProvider;

public class MapMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        String name;
        String kind;
        String background_color;
        Integer zoom;
        Integer margin;
        Double latitude;
        Double longitude;
        String image_url;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // Nine columns are written, matching the capacity hint. Null fields are still put, so
            // every row carries every key even when the server left a value out.
            ContentValues values = new ContentValues(9);
            values.put("_id", id);
            values.put("name", name);
            values.put("kind", kind);
            values.put("background_color", background_color);
            values.put("zoom", zoom);
            values.put("margin", margin);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("image_url", image_url);
            return values;
        }

    }

    public MapMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return MapProvider.getContentUri(gathering.getId());
    }

}
