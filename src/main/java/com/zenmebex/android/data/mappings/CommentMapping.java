/*
 * Turns comment records into column values for a content URI that the caller supplies at
 * construction. The record flattens its nested author into separate columns and has no associated
 * records.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.List;
import java.util.Map;

public class CommentMapping extends SimpleMapping {

	private Uri contentUri;

	public CommentMapping(Uri contentUri) {
		super(Record.class);
		this.contentUri = contentUri;
	}

	/**
	 * Returns the same URI for every record class and every gathering, and never reads the
	 * gathering argument.
	 */
	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return contentUri;
	}

	public static class Record implements IJsonRecord {
		Long id;
		String text;
		String short_text;
		Long resource_id;
		String resource_type;
		Author author;
		String created_at;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			ContentValues values = new ContentValues(9);
			values.put(BaseColumns._ID, id);
			values.put("text", text);
			values.put("short_text", short_text);
			// The resource_type field is stored under the kind column.
			values.put("kind", resource_type);
			values.put("resource_id", resource_id);
			values.put("created_at", created_at);

			// Each author column is written only when its source is non-null. Missing author data
			// therefore leaves the key out of the values instead of storing null.
			if (author != null) {
				if (author.getName() != null) {
					values.put("author_name", author.getName());
				}
				if (author.getLink() != null) {
					values.put("author_link", author.getLink());
				}
				if (author.getPhoto() != null) {
					values.put("author_photo_url", author.getPhoto().getUrl());
				}
			}

			return values;
		}

		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			return null;
		}
	}

}
