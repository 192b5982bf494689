/*
 * Converts an info item parsed from JSON into a ContentValues row and sends it to the InfoProvider
 * URI for the gathering. The nested Record maps the columns, the constructor registers Record with
 * SimpleMapping, and getContentUri picks the target from the gathering id alone.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.InfoProvider;

public class InfoMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        Long feature_id;
        String name;
        String body;
        Image icon_image;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(5);
            values.put("_id", id);
            values.put("feature_id", feature_id);
            values.put("name", name);
            values.put("body", body);
            // The icon URL is set only when the record came with an icon image; otherwise the row
            // has no icon_image_url key at all.
            if (icon_image != null)
                values.put("icon_image_url", icon_image.getUrl());
            return values;
        }

    }

    public InfoMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return InfoProvider.getContentUri(gathering.getId());
    }
}
