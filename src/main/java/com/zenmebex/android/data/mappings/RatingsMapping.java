/*
 * Maps a rating record, made of a kind, a resource id and an amount, to a row of the rating
 * provider for the gathering.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.RatingProvider;

import java.util.List;
import java.util.Map;

public class RatingsMapping extends SimpleMapping {

	public RatingsMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return RatingProvider.getContentUri(gathering.getId());
	}

	/**
	 * Implements IJsonRecord directly and declares its own id, instead of extending
	 * EntityJsonRecord like the other records here.
	 */
	public static class Record implements IJsonRecord {
		
		Long id;
		String kind;
		Long resource_id;
		float amount;
		
		/**
		 * Returns null rather than an empty map, so callers must treat null as meaning no
		 * associations.
		 */
		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			// No associations
			return null;
		}

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			final ContentValues values = new ContentValues(6);

			values.put("_id", id);
			values.put("kind", kind);
			values.put("resource_id", resource_id);
			// amount is a primitive float, so it is always written as a number and never as null.
			values.put("amount", amount);

			return values;
		}
				
	}
}
