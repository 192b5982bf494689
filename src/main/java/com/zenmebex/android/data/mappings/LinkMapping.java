/*
 * Copies a link record from JSON into a LinkProvider row for the gathering: feature, name, url,
 * description and, when present, the icon's URL. The constructor hands Record to SimpleMapping,
 * and getContentUri uses only the gathering id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.LinkProvider;

public class LinkMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        Long feature_id;
        String name;
        String url;
        Image icon_image;
        String description;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            ContentValues values = new ContentValues(7);
            values.put("_id", id);
            values.put("feature_id", feature_id);
            values.put("name", name);
            values.put("url", url);
            // Unlike the info mapping, the icon URL goes into image_url. A missing icon leaves
            // that key out of the row.
            if (icon_image != null)
                values.put("image_url", icon_image.getUrl());
            values.put("description", description);
            return values;
        }

    }

    public LinkMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return LinkProvider.getContentUri(gathering.getId());
    }

}
