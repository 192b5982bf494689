/*
 * Base for mappings whose main record class is fixed at construction; it returns that class and,
 * unless a subclass overrides it, an empty array of associated classes.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.data.IMapping;

public abstract class SimpleMapping implements IMapping {

	final Class<? extends IJsonRecord> recordClass;
	
	public SimpleMapping(Class<? extends IJsonRecord> recordClass) {
		this.recordClass = recordClass;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
		return new Class[]{};
	}

	@Override
	public Class<? extends IJsonRecord> getRecordClass() {
		return recordClass;
	}
	
}
