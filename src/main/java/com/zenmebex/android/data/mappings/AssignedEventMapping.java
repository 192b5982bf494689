/*
 * Maps each assigned-event JSON record to a row holding only event_id, and sends every class it is
 * asked about to the assigned-event provider URI for the gathering's id. SimpleMapping receives
 * only Record.class, and Record reports no child records.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AssignedEventProvider;

import java.util.List;
import java.util.Map;

public class AssignedEventMapping extends SimpleMapping {

    /**
     * No _id is written, only event_id, so rows are identified by the event they point at.
     * getAssociatedRecords returns null, meaning there are no child records to store.
     */
    public static class Record implements IJsonRecord {
        Integer event_id;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(1);
            values.put("event_id", event_id);
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            return null;
        }
    }

    public AssignedEventMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        return AssignedEventProvider.getContentUri(gathering.getId());
    }
}
