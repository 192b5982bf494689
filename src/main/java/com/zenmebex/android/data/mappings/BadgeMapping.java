/*
 * Maps each badge JSON record to a row holding its id, name, description and icon URL, and sends
 * it to the badge provider URI for the gathering's id. SimpleMapping receives Record as its single
 * record class.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.BadgeProvider;

public class BadgeMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        String name;
        String description;
        Image icon_image;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            values.put("name", name);
            // The description is stored under badge_description, not description. image_url is
            // only put when an icon image exists.
            values.put("badge_description", description);
            if (icon_image != null) {
                values.put("image_url", icon_image.getUrl());
            }
            return values;
        }
    }

    public BadgeMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        return BadgeProvider.getContentUri(gathering.getId());
    }


}
