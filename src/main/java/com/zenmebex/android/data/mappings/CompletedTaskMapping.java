/*
 * Maps completed-task records to values holding the record id, task_id and completed_at, and
 * stores them through the gathering-scoped completed-task provider URI.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CompletedTaskProvider;

import java.util.List;
import java.util.Map;

public class CompletedTaskMapping extends SimpleMapping {

	public CompletedTaskMapping() {
		super(Record.class);
	}

	@Override
	public Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering) {
		return CompletedTaskProvider.getContentUri(gathering.getId());
	}

	public static class Record extends EntityJsonRecord {
		Long task_id;
		String completed_at;

		@Override
		public ContentValues toContentValues(Resources resources, Gathering gathering) {
			// Capacity 3 matches the three columns written.
			ContentValues values = new ContentValues(3);
			values.put(BaseColumns._ID, id);
			values.put("task_id", task_id);
			values.put("completed_at", completed_at);
			return values;
		}

		/**
		 * Gives the same null result as EntityJsonRecord, which reports that the record has no
		 * associated records to store.
		 */
		@Override
		public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
			return null;
		}
	}
}
