/*
 * Contract for a record: toContentValues builds its row for a gathering, and getAssociatedRecords
 * returns child lists keyed by class, or null in records without children.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;

import java.util.List;
import java.util.Map;

public interface IJsonRecord {
	public ContentValues toContentValues(Resources resources, Gathering gathering);

	public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords();
}
