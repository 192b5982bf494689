/*
 * Maps each badge award JSON record to a row of its id, badge_id and attendee_id. Every row goes
 * to the badge-award provider URI for the gathering's id. No child records are involved.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.BadgeAwardProvider;

public class BadgeAwardMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        Long badge_id;
        Long attendee_id;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The ids are copied as given; no lookup checks that the badge or the attendee exists.
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            values.put("badge_id", badge_id);
            values.put("attendee_id", attendee_id);
            return values;
        }
    }

    public BadgeAwardMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        return BadgeAwardProvider.getContentUri(gathering.getId());
    }
}
