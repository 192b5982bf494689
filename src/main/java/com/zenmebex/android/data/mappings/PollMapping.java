/*
 * Maps a poll record's name, link and integer position to a row of the poll provider for the
 * gathering, with no formatting and no nested records.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PollProvider;

public class PollMapping extends SimpleMapping {

	public PollMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return PollProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {

		String name;
		String link;
		Integer position;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			// The capacity hint matches the four columns written below.
			final ContentValues values = new ContentValues(4);

			values.put("_id", id);
			values.put("name", name);
			values.put("link", link);
			values.put("position", position);

			return values;
		}

	}

}
