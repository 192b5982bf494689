/*
 * Maps a like from JSON to a LikeProvider row for the current gathering, recording which resource
 * was liked and its kind.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LikeProvider;

public class LikeMapping extends SimpleMapping {

    public static class Record extends EntityJsonRecord {
        Long resource_id;
        String kind;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            // Only the liked resource's id and its kind are written, and resource_id goes into the
            // entity_id column. The record's own inherited id is never stored.
            ContentValues values = new ContentValues(2);
            values.put("entity_id", resource_id);
            values.put("kind", kind);
            return values;
        }
    }

    public LikeMapping() {
        super(Record.class);
    }

    public Uri getContentUri(Class<? extends IJsonRecord> type, Gathering gathering) {
        return LikeProvider.getContentUri(gathering.getId());
    }

}
