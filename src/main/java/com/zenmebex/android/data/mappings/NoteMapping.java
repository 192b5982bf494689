/*
 * Maps a note record to a row of the note provider, deriving feature_id from the note's path
 * rather than reading it from a field.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.NoteProvider;

public class NoteMapping extends SimpleMapping {

	public NoteMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return NoteProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {

		String path;
		String title;
		String text;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(5);

			values.put("_id", id);
	 		values.put("feature_id", buildFeatureId());
			values.put("path", path);
			values.put("title", title);
			values.put("text", text);

			return values;
		}

		String buildFeatureId() {
			// Takes the text before the first slash: "12/notes/a" gives "12", "/a" gives an empty
			// string, and "/" splits into no parts, so the whole path is returned. path must be
			// non-null here.
			final String from[] = path.split("/");
			return from.length > 0 ? from[0] : path;
		}

	}

}
