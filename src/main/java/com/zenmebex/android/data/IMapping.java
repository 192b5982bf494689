/*
 * Describes the JSON record class a fetch produces, its associated record classes and, for each
 * class and gathering, the content URI its rows are stored under.
 */
package com.zenmebex.android.data;

import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;

public interface IMapping {
  Class<? extends IJsonRecord>[] getAssociatedRecordClasses();
  Class<? extends IJsonRecord> getRecordClass();
  Uri getContentUri(Class<? extends IJsonRecord> forRecordClass, Gathering gathering);
}
