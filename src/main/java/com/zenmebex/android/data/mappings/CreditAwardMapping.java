/*
 * Maps credit-award records to column values for the gathering's credit-award provider. It stores
 * the raw awarded_at timestamp next to a display string formatted in the gathering's time zone.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CreditAwardProvider;
import com.zenmebex.android.util.TimeFormats;

public class CreditAwardMapping extends SimpleMapping {

	public CreditAwardMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return CreditAwardProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {
		String label;
		String amount;
		/**
		 * event_id is primitive, so a value that is absent is written as 0.
		 */
		long event_id;
		String event_name;
		String awarded_at;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			// A new formatter is built for each record from the gathering's time zone.
			ServerDateTimeFormatter serverDateTimeFormatter = new ServerDateTimeFormatter(gathering.getTimeZone());
			ContentValues values = new ContentValues(7);
			values.put(BaseColumns._ID, id);
			values.put("label", label);
			values.put("amount", amount);
			values.put("event_id", event_id);
			values.put("event_name", event_name);
			values.put("awarded_at", awarded_at);
			// The pattern is a string resource taken from the gathering's format set under
			// monthDayYearHourMinute, so one timestamp can render differently from one gathering
			// to another.
			values.put("display_awarded_at", serverDateTimeFormatter.format(awarded_at,
					resources.getString(TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.monthDayYearHourMinute))));
			return values;
		}
	}

}
