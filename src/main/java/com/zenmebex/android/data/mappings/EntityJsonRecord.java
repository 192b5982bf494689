/*
 * Base record that gives subclasses a shared id and reports no associated records by returning
 * null.
 */
package com.zenmebex.android.data.mappings;

import java.util.List;
import java.util.Map;

public abstract class EntityJsonRecord implements IJsonRecord {
	Long id;

	@Override
	public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
		return null;
	}
}
