/*
 * Maps a page record's id, feature id and body to one row of the page provider for the given
 * gathering; it has no nested records, so SimpleMapping's default of no associated classes
 * applies.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PageProvider;

public class PageMapping extends SimpleMapping {

	public PageMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return PageProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {

		Long feature_id;
		String body;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(3);

			values.put("_id", id);
			values.put("feature_id", feature_id);
			values.put("body", body);

			return values;
		}

	}

}
