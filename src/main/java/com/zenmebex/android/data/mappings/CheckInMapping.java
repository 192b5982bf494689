/*
 * Maps check-in records to column values and sends them to the gathering's check-in provider URI,
 * which getContentUri builds from the gathering id on each call.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CheckInProvider;

public class CheckInMapping extends SimpleMapping {

	public CheckInMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return CheckInProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {
		String kind;
		String checked_in_at;
		/**
		 * resource_id and attendee_id are primitives, so a record that never sets them is written
		 * with 0 rather than null. kind and checked_in_at are copied unchanged.
		 */
		long resource_id;
		long attendee_id;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(5);
			values.put(BaseColumns._ID, id);
			values.put("kind", kind);
			values.put("checked_in_at", checked_in_at);
			values.put("resource_id", resource_id);
			values.put("attendee_id", attendee_id);
			return values;
		}
	}
}
