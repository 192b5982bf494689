/*
 * Turns a personal event record into a row of the personal event provider. The row keeps the raw
 * start and end strings and adds display and sort values that ServerEventDateTimeFormatter builds
 * from the gathering's time zone and format set.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.util.TimeFormats;

public class PersonalEventMapping extends SimpleMapping {

	public PersonalEventMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return PersonalEventProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {

		String uuid;
		String name;
		String start_date;
		String end_date;
		String description;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ServerEventDateTimeFormatter formatter = new ServerEventDateTimeFormatter(resources, gathering.getTimeZone(), TimeFormats.getFormats(gathering));			
			final ContentValues values = new ContentValues(9);

			values.put("_id", id);
			values.put("uuid", uuid);
			values.put("name", name);
			values.put("starts_at", start_date);
			values.put("ends_at", end_date);
			values.put("description", description);
			// With a null end_date, the time column shows only the start time.
			values.put("time", formatter.formatEventTime(start_date, end_date));
			values.put("day", formatter.formatEventDay(start_date));
			// The sort pattern runs from year down to minute with fixed-width fields, so string
			// order follows time order.
			values.put("sort_starts_at", formatter.formatSortDate(start_date));
			
			// Without an end date the sort_ends_at key is left out rather than written as null.
			if(end_date != null) {
			    values.put("sort_ends_at", formatter.formatSortDate(end_date));
			}

			return values;
		}

	}

}
